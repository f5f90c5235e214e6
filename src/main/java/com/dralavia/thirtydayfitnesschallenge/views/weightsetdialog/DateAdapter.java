/*
 * Supplies a RecyclerView with one cell per calendar day from startDate to endDate, both
 * inclusive, with position 0 as startDate. It tracks one selected day and a maxDate, and colors
 * each cell by those two values. Moving the selection rebinds only the old and new cells and then
 * notifies an optional listener with both dates. The setters for the range and maxDate only store
 * the value, so the caller must refresh the adapter itself.
 */
package com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavia.thirtydayfitnesschallenge.R;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    private LocalDate startDate;
    private LocalDate endDate;
    private LocalDate maxDate;
    private LocalDate selectedDate;
    private Context context;
    private OnDateChangeListener listener;

    /**
     * The default range runs from January 1 of the current year to January 1 of the next year,
     * with today selected.
     */
    public DateAdapter(Context context) {
        this(context, new LocalDate().withDayOfYear(1),
                new LocalDate().plusYears(1).withDayOfYear(1),
                new LocalDate());
    }

    public DateAdapter(Context context,
                       LocalDate startDate, LocalDate endDate, LocalDate selectedDate) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.selectedDate = selectedDate;
        // maxDate always starts as today. Only setMaxDate changes it.
        this.maxDate = new LocalDate();
    }

    public void setMaxDate(LocalDate maxDate) {
        this.maxDate = maxDate;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public LocalDate getSelectedDate() {
        return this.selectedDate;
    }

    /**
     * Requires a non-null current selection. The constructors always set one.
     */
    public void setSelectedDate(LocalDate selectedDate) {
        // isEqual compares calendar values, so reselecting the same day does nothing and fires no
        // listener.
        if (!this.selectedDate.isEqual(selectedDate)) {
            LocalDate oldDate = this.selectedDate;
            int oldSelectedPos = getPositionOf(oldDate);
            this.selectedDate = selectedDate;
            // The old position is computed before the field changes, so both the previously
            // selected cell and the new one are rebound.
            this.notifyItemChanged(oldSelectedPos);
            this.notifyItemChanged(getPositionOf(this.selectedDate));

            // The listener runs after the field and cells are updated, so it sees the new date
            // through getSelectedDate.
            if (listener != null) {
                listener.onDateChanged(oldDate, this.selectedDate);
            }
        }
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.date_item, viewGroup, false);
        DateViewHolder dateViewHolder = new DateViewHolder(view);
        return dateViewHolder;
    }

    @Override
    public void onBindViewHolder(DateViewHolder dateViewHolder, int i) {
        // Each position is an offset in days from startDate, so position 3 with a start on the 1st
        // shows the 4th.
        LocalDate date = startDate.plusDays(i);

        dateViewHolder.valueText.setText(date.getDayOfMonth() + "");
        // Today is labelled with the today string in place of the weekday abbreviation.
        if (date.isEqual(new LocalDate())) {
            dateViewHolder.abbrText.setText(context.getString(R.string.today));
        } else {
            dateViewHolder.abbrText.setText(date.dayOfWeek().getAsShortText(context.getResources().getConfiguration().locale));
        }

        // Selection is checked first, so a selected day is green even if it lies after maxDate.
        // Other days after maxDate get gray_d6, and the rest get gray_6d.
        if (date.isEqual(selectedDate)) {
            dateViewHolder.valueText.setTextColor(context.getResources().getColor(R.color.green));
            dateViewHolder.abbrText.setTextColor(context.getResources().getColor(R.color.green));
        } else if (date.isAfter(maxDate)) {
            dateViewHolder.valueText.setTextColor(context.getResources().getColor(R.color.gray_d6));
            dateViewHolder.abbrText.setTextColor(context.getResources().getColor(R.color.gray_d6));
        } else {
            dateViewHolder.valueText.setTextColor(context.getResources().getColor(R.color.gray_6d));
            dateViewHolder.abbrText.setTextColor(context.getResources().getColor(R.color.gray_6d));
        }
    }

    @Override
    public int getItemCount() {
        // Both ends are counted. A range from January 1 to January 1 of the next year in a
        // non-leap year is 365 days apart, which gives 366 cells.
        return Days.daysBetween(startDate, endDate).getDays() + 1;
    }

    public int getPositionOf(LocalDate date) {
        // The result is not clamped, so a date before startDate gives a negative number and one
        // after endDate gives a number past the last cell.
        return Days.daysBetween(startDate, date).getDays();
    }

    public LocalDate getDateAt(int position) {
        return startDate.plusDays(position);
    }

    /**
     * Holds the day-of-month text and the weekday or today label of one cell.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {

        public TextView valueText;

        public TextView abbrText;

        public DateViewHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.value_text);
            abbrText = (TextView) itemView.findViewById(R.id.abbr_text);
        }
    }

    /**
     * Called with the previous and new dates only when the selected day actually changes.
     */
    public interface OnDateChangeListener {
        void onDateChanged(LocalDate oldDate, LocalDate newDate);
    }

}
