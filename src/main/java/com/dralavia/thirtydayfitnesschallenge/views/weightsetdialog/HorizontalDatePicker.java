/*
 * Wraps a horizontal RecyclerView backed by a DateAdapter so it acts as a scrolling day picker.
 * When a drag or fling comes to rest, the day nearest the visible middle becomes selected, capped
 * at maxDate, and the list jumps to place it at a fixed offset. Tapping a day at or before maxDate
 * selects it and jumps the same way. The public setters forward range, limit, selection and
 * listener to the adapter and refresh or reposition it. The picker's own maxDate copy limits taps
 * and snapping, while the adapter's copy only affects coloring.
 */
package com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.utils.ProgressUtils;

import org.joda.time.LocalDate;

public class HorizontalDatePicker extends LinearLayout {

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Defaults to today, the same as the adapter's default, until setMaxDate changes both.
     */
    private LocalDate maxDate = new LocalDate();

    public HorizontalDatePicker(Context context) {
        super(context);

        init();
    }

    public HorizontalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @TargetApi(11)
    public HorizontalDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Runs from every constructor. It inflates the layout into this view and wires the adapter,
     * the scroll snapping and the tap handling.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_date_picker, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with its default range of this year through January 1 of the next
        // year, with today selected.
        DateAdapter dateAdapter = new DateAdapter(getContext());
        recyclerView.setAdapter(dateAdapter);

        layoutManager.scrollToPositionWithOffset(
                dateAdapter.getPositionOf(dateAdapter.getSelectedDate()),
                recyclerView.getMeasuredWidth() / 2);

        // Only the transition to idle matters. Snapping there means selection follows the user's
        // scrolling once it stops.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.d("HorizontalDatePicker", "Scroll state dragging");
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("HorizontalDatePicker", "Scroll state idle");
                    centerOnNearestDate(recyclerView);
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // attach reuses any ItemClickSupport already tagged on this RecyclerView, so repeated
        // inits don't stack handlers.
        ItemClickSupport.attach(recyclerView)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView recyclerView, int position, View v) {
                        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();

                        // Taps on days after maxDate are ignored, so future days shown greyed out
                        // can't be selected.
                        if (!adapter.getDateAt(position).isAfter(maxDate)) {
                            // Selecting first lets the adapter fire the date-change listener
                            // before the list moves.
                            adapter.setSelectedDate(adapter.getDateAt(position));
                            recyclerView.removeOnScrollListener(scrollListener);
                            Log.d("HorizontalDatePicker", "Click:" + position);
                            scrollToCenter(recyclerView, position);
                            recyclerView.addOnScrollListener(scrollListener);
                        }
                    }
                });
    }

    /**
     * Jumps so that the item at newCenter starts at half of 250 dp, converted to pixels, from the
     * list's start edge, whatever the view's actual width is. The scroll listener is detached
     * while the jump request is issued and reattached afterward.
     */
    private void scrollToCenter(RecyclerView recyclerView, int newCenter) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int width = ProgressUtils.dpToPx(getContext(), 250f);
        this.recyclerView.removeOnScrollListener(scrollListener);
        layoutManager.scrollToPositionWithOffset(
                newCenter,
                width / 2);
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Picks the middle of the fully visible cells, clamps it to maxDate's position, jumps there
     * and selects that day.
     */
    private void centerOnNearestDate(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        int firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

        Log.e("HorizontalDatePicker", "First:" + firstCompletelyVisiblePosition + "Last:" + lastCompletelyVisiblePosition);

        // For example, with first 10 and last 16 the count is 6, an even number, so the offset is
        // 3 and the center is 13. With first 10 and last 15 the count is 5, an odd number, so the
        // offset is (5-1)/2 = 2 and the center is 12.
        int visibleCount = lastCompletelyVisiblePosition - firstCompletelyVisiblePosition;
        int centerOffset;

        if ((visibleCount & 1) == 0) {
            centerOffset = visibleCount / 2;
        } else {
            centerOffset = (visibleCount - 1) / 2;
        }

        int newCenter = firstCompletelyVisiblePosition + centerOffset;
        int maxPos = adapter.getPositionOf(maxDate);

        // This keeps snapping from landing on a day after maxDate. If the visible middle is past
        // it, the maxDate cell is chosen.
        if (newCenter > maxPos) {
            newCenter = maxPos;
        }

        scrollToCenter(recyclerView, newCenter);

        Log.e("HorizontalDatePicker", "NewCenter:" + newCenter);

        // This goes through the adapter, so the date-change listener fires whenever the snapped
        // day differs from the current one.
        adapter.setSelectedDate(adapter.getDateAt(newCenter));
    }

    /**
     * A new start date shifts every position, so the whole adapter is rebound.
     */
    public void setStartDate(LocalDate startDate) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setStartDate(startDate);
        dateAdapter.notifyDataSetChanged();
    }

    public void setEndDate(LocalDate endDate) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setEndDate(endDate);
        dateAdapter.notifyDataSetChanged();
    }

    /**
     * Updates both the picker's copy, used for taps and snapping, and the adapter's copy, used for
     * coloring.
     */
    public void setMaxDate(LocalDate maxDate) {
        this.maxDate = maxDate;
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setMaxDate(maxDate);
        dateAdapter.notifyDataSetChanged();
    }

    /**
     * Positions come from the adapter after it has accepted the date, so the jump targets the
     * selected cell within the current range.
     */
    public void setSelectedDate(LocalDate selectedDate) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setSelectedDate(selectedDate);
        int pos = dateAdapter.getPositionOf(dateAdapter.getSelectedDate());
        scrollToCenter(recyclerView, pos);
    }

    public void setSelectedDateChangeListener(DateAdapter.OnDateChangeListener listener) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setOnDateChangeListener(listener);
    }

    /**
     * Sets both ends and then rebinds once, instead of the two refreshes that setStartDate and
     * setEndDate would do.
     */
    public void setDateRange(LocalDate startDate, LocalDate endDate) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setStartDate(startDate);
        adapter.setEndDate(endDate);
        adapter.notifyDataSetChanged();
    }

}
