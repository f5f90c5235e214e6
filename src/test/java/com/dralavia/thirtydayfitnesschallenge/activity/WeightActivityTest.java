/*
 * Drives the weight screen as a user would. Records are written straight into WeightRecords, and
 * the screen is reached by tapping the home card. The tests then read the summary figures, the
 * chart's data and axis, and the entry dialog's state. The usual order is seed, open, act, settle,
 * assert, because the chart only reflects a change after settle() has drained both the background
 * queue and the main looper. The activity field holds the screen under test, so helpers such as
 * text(), settle() and waitForBackgroundThread() can reach its views and its chart fragment.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.support.Clock;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.fragment.WeightChartFragment;
import com.dralavia.thirtydayfitnesschallenge.model.WeightEntry;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog.WeightInputDialog;
import com.dralavia.thirtydayfitnesschallenge.weight.WeightRecords;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weight tracking: each test starts from the weight card on the main screen's home tab. Records are
 * seeded in pounds under Clock.startOfDay, as the app keys them; the chart's build is queued through the
 * fragment's own background thread, which settle() waits for, and runs on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightActivityTest {

    /**
     * Robolectric's application; the records and the unit preference written through it are what
     * the screen reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by openFromHomeTab or directly in a test, and the view helpers below read from it.
     */
    private WeightActivity activity;

    @Test
    public void chartShowsTheYearAndScrollsToTheOtherYears() throws Exception {
        // Two records sit at the ends of the current year and one sits mid-way through the year
        // before, so both the chart's edges and the switch between years can be checked.
        int year = LocalDate.now().getYear();
        save(new LocalDate(year, 1, 1), 160);
        save(new LocalDate(year, 12, 31), 150);
        save(new LocalDate(year - 1, 6, 15), 170);
        openFromHomeTab();

        assertEquals("lbs", text(R.id.weight_unit_text));
        // Current is the latest record overall (Dec 31, 150), while heaviest and lightest come
        // from the year on the chart, 160 and 150.
        assertFigures("150.00 lbs", "160.00 lbs", "150.00 lbs");
        CombinedChart chart = (CombinedChart) ((LinearLayout) activity.findViewById(R.id.weight_chart_layout)).getChildAt(0);
        CombinedData data = ReflectionHelpers.getField(chart, "data");
        // days is 365 or 366; the x axis has one slot per day plus an empty slot at each end, so
        // day-of-year n sits at xIndex n, with Jan 1 at 1 and Dec 31 at days.
        int days = new LocalDate(year, 12, 31).getDayOfYear();
        assertEquals(days + 2, data.xValues.size());
        List<Entry> points = data.lineData.dataSets.get(0).entries;
        assertEquals(2, points.size());
        assertEquals(1, points.get(0).xIndex);
        assertEquals(160f, points.get(0).value, 0.001f);
        assertEquals(days, points.get(1).xIndex);
        // A single limit line marks the year's average: (160 + 150) / 2 = 155.
        assertEquals(1, chart.getAxisLeft().limitLines.size());
        assertEquals(155f, chart.getAxisLeft().limitLines.get(0).value, 0.001f);

        // Dragging on past the first day loads the year before, past the last day the next one
        drag(chart, 20 * chart.getWidth());
        // Current stays at 150 because it does not depend on the chart's year; the year before
        // holds only the 170 record, which makes it the heaviest, the lightest and the average
        // line.
        assertFigures("150.00 lbs", "170.00 lbs", "170.00 lbs");
        data = ReflectionHelpers.getField(chart, "data");
        points = data.lineData.dataSets.get(0).entries;
        assertEquals(1, points.size());
        assertEquals(new LocalDate(year - 1, 6, 15).getDayOfYear(), points.get(0).xIndex);
        assertEquals(170f, chart.getAxisLeft().limitLines.get(0).value, 0.001f);

        // Dragging the other way by the same distance brings back the current year and its
        // figures.
        drag(chart, -20 * chart.getWidth());
        assertFigures("150.00 lbs", "160.00 lbs", "150.00 lbs");
    }

    @Test
    public void addWeightSavesItForTheChosenDay() throws Exception {
        // Unit 1 is kilograms, as the kg label below confirms; records are still saved in pounds,
        // where 70 / 0.45359237 is 70 kg expressed in pounds, so the dialog has to convert them
        // back.
        AppPreferences.setWeightUnit(ctx, 1);
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        LocalDate monthBefore = yesterday.minusMonths(1);
        save(today, 70 / 0.45359237);
        save(yesterday, 50 / 0.45359237);
        save(monthBefore, 60 / 0.45359237);
        openFromHomeTab();

        AlertDialog dialog = openWeightDialog();
        EditText input = ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText();
        TextView month = dialog.findViewById(R.id.month_text);
        // The dialog opens on today, so the month header reads today's month and the input holds
        // today's 70 kg, printed without decimals.
        assertEquals(DateTimeFormat.forPattern("MMM, yyyy").print(today), month.getText().toString());
        assertEquals("70", input.getText().toString());
        assertEquals("kg", ((TextView) dialog.findViewById(R.id.weightUnit)).getText().toString());

        // A tap on yesterday in the date strip, then the previous-month button
        RecyclerView strip = dialog.findViewById(R.id.recycler_view);
        // The date strip's adapter starts on Jan 1 two years before today with one item per day,
        // so the count of days from there to yesterday is yesterday's position.
        int position = Days.daysBetween(today.minusYears(2).withDayOfYear(1), yesterday).getDays();
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertEquals("50", input.getText().toString());
        // The previous-month button moves the selected day back one month, from yesterday to
        // monthBefore, and loads that day's 60 kg.
        dialog.findViewById(R.id.pre_month_btn).performClick();
        assertEquals(DateTimeFormat.forPattern("MMM, yyyy").print(monthBefore), month.getText().toString());
        assertEquals("60", input.getText().toString());

        // Out of range (under 20 kg) and empty are refused with their message
        View saveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextInputLayout layout = dialog.findViewById(R.id.weight_input_layout);
        // 5 kg is under the 20 kg minimum; this value and an empty field both disable Save and put
        // number_invalid on the field.
        input.setText("5");
        assertFalse(saveButton.isEnabled());
        assertEquals(ctx.getString(R.string.number_invalid), layout.getError().toString());
        input.setText("");
        assertFalse(saveButton.isEnabled());
        assertEquals(ctx.getString(R.string.number_invalid), layout.getError().toString());

        input.setText("80");
        assertTrue(saveButton.isEnabled());
        // Saving 80 kg for monthBefore stores 80 / 0.45359237 = 176.37 lbs under that day's start
        // and closes the dialog, and once settled the figures refresh.
        saveButton.performClick();
        settle();
        assertFalse(dialog.isShowing());
        long day = Clock.startOfDay(monthBefore.toDate().getTime());
        assertEquals(176.37, WeightRecords.getWeightOnDate(ctx, day), 0.01);
        // Current stays at today's 70 kg, while the new 80 kg is now the heaviest.
        assertEquals("70.00 kg", text(R.id.current_weight_text));
        assertEquals("80.00 kg", text(R.id.heaviest_weight_text));
    }

    @Test
    public void unitChosenInTheDialogIsStoredAndFiguresFollow() throws Exception {
        // With the default unit (pounds, item 0 in the chooser), a single 150 lbs record makes all
        // three figures equal.
        save(LocalDate.now(), 150);
        openFromHomeTab();
        assertFigures("150.00 lbs", "150.00 lbs", "150.00 lbs");

        AlertDialog dialog = openWeightDialog();
        assertEquals("150", ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().getText().toString());
        // The neutral button opens the unit chooser as a second dialog, and idling the looper lets
        // it show before getLatestDialog reads it.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, chooser.getListView().getCheckedItemPosition());
        // Picking item 1 stores unit 1, kilograms.
        chooser.getListView().performItemClick(chooser.getListView().getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppPreferences.getWeightUnit(ctx));

        // The dialog comes back for the same day in kilograms; closing it redraws the figures
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("kg", ((TextView) dialog.findViewById(R.id.weightUnit)).getText().toString());
        // 150 lbs × 0.45359237 = 68.039 kg, shown with two decimals as 68.04.
        assertEquals("68.04", ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().getText().toString());
        // Cancel closes without saving, and settle() lets the screen redraw in the new unit.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("kg", text(R.id.weight_unit_text));
        assertFigures("68.04 kg", "68.04 kg", "68.04 kg");
    }

    @Test
    public void backReturnsToMainScreenShowingLatestWeight() throws Exception {
        // The older, heavier record shows that the card reports the latest day, not the heaviest
        // one.
        save(LocalDate.now(), 150);
        save(LocalDate.now().minusDays(7), 160);
        openFromHomeTab();

        // The up arrow and the back key both open the main screen as a return, not a fresh start
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        // The default of true makes this check fail if the extra is missing, so the extra must be
        // present and false.
        assertFalse(back.getBooleanExtra(MainTabActivity.EXTRA_FRESH_START, true));

        // Opened with that intent, the main screen's home card shows today's 150 lbs, not the 160
        // from a week before.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper();
        View card = ((ViewGroup) main.findViewById(R.id.listview)).getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.cardview_weight).getVisibility());
        assertEquals("150.00 lbs", ((TextView) card.findViewById(R.id.tv_weight)).getText().toString());
    }

    @Test
    public void chartAxisFitsTheWeightsAndAnEmptyYearFallsBackToTheFullRange() throws Exception {
        save(LocalDate.now(), 150);
        // Built directly rather than from the home card, but the first chart build still needs
        // settle().
        activity = Robolectric.buildActivity(WeightActivity.class).setup().get();
        settle();
        CombinedChart chart = (CombinedChart) ((LinearLayout) activity.findViewById(R.id.weight_chart_layout)).getChildAt(0);
        // With a single 150 lbs record, the left axis spans 0.5 on either side of it.
        assertEquals(149.5f, chart.getAxisLeft().axisMinimum, 0.001f);
        assertEquals(150.5f, chart.getAxisLeft().axisMaximum, 0.001f);

        // The year before has no records, so current still comes from today's record, heaviest and
        // lightest show 0.00, and the axis and limit line take the fixed values asserted below.
        drag(chart, 20 * chart.getWidth());
        assertFigures("150.00 lbs", "0.00 lbs", "0.00 lbs");
        CombinedData data = ReflectionHelpers.getField(chart, "data");
        assertTrue(data.lineData.dataSets.get(0).entries.isEmpty());
        assertEquals(66f, chart.getAxisLeft().axisMinimum, 0.001f);
        assertEquals(507f, chart.getAxisLeft().axisMaximum, 0.001f);
        assertEquals(287f, chart.getAxisLeft().limitLines.get(0).value, 0.001f);
    }

    @Test
    public void reloadLeavesTheChartToTheUiThread() throws Exception {
        save(LocalDate.now(), 150);
        openFromHomeTab();
        CombinedChart chart = (CombinedChart) ((LinearLayout) activity.findViewById(R.id.weight_chart_layout)).getChildAt(0);
        // Keeps the data object the chart shows now, so the test can tell whether a reload has
        // replaced it.
        CombinedData shown = ReflectionHelpers.getField(chart, "data");
        ((WeightChartFragment) activity.getSupportFragmentManager().findFragmentByTag("WeightChartFragment"))
                .onWeightConfirmed(new WeightEntry(0, 80, Clock.startOfDay(System.currentTimeMillis())));
        // The background thread is done, but the chart only changes once the UI thread runs
        waitForBackgroundThread();
        // The same object and the old 150 limit line are still there, so nothing has touched the
        // chart yet.
        assertSame(shown, ReflectionHelpers.getField(chart, "data"));
        assertEquals(150f, chart.getAxisLeft().limitLines.get(0).value, 0.001f);
        ShadowLooper.idleMainLooper();
        assertNotSame(shown, ReflectionHelpers.getField(chart, "data"));
        // After the looper runs, the chart holds a new data object and the limit line reads
        // 176.37, which is 80 / 0.45359237.
        assertEquals(176.37f, chart.getAxisLeft().limitLines.get(0).value, 0.01f);
    }

    @Test
    public void dialogTakesTwentyTo997KilosInEitherUnit() throws Exception {
        // No records are saved, so the dialog falls back to its initial weight.
        activity = Robolectric.buildActivity(WeightActivity.class).setup().get();
        // A day without a record shows the last entered weight, 143.3 lbs before any entry
        EditText input = showDialog();
        assertEquals("143.3", input.getText().toString());
        // In pounds the bounds follow from 20 kg: 44 lbs is about 19.96 kg and is refused, while
        // 45 lbs is about 20.41 kg and is accepted.
        assertAccepted(input, "44", false);
        assertAccepted(input, "45", true);

        AppPreferences.setWeightUnit(ctx, 1);
        input = showDialog();
        // 143.3 lbs × 0.45359237 = 65.0 kg, shown as 65.
        assertEquals("65", input.getText().toString());
        assertAccepted(input, "19.9", false);
        assertAccepted(input, "20", true);
        // The upper bound lets 997.9 through and stops at 998, and 0 is refused like any other
        // value under 20.
        assertAccepted(input, "997.9", true);
        assertAccepted(input, "998", false);
        assertAccepted(input, "0", false);
    }

    /**
     * Builds and shows the dialog on its own, apart from the screen's add button; the looper is
     * idled so the input already holds its initial value when it is read.
     */
    private EditText showDialog() {
        WeightInputDialog dialog = new WeightInputDialog(activity, true, null);
        dialog.show();
        ShadowLooper.idleMainLooper();
        return ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText();
    }

    private void assertAccepted(EditText input, String text, boolean accepted) {
        input.setText(text);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entered text doubles as the failure message, so a failing case names the value that
        // broke.
        assertEquals(text, accepted, dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        CharSequence error = ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getError();
        // An accepted value must leave no error at all, and a refused one must show exactly
        // number_invalid.
        assertEquals(text, accepted ? null : ctx.getString(R.string.number_invalid), error == null ? null : error.toString());
    }

    /** Opens the main screen and taps the weight card on its home tab. */
    private void openFromHomeTab() throws Exception {
        // The home tab's list is filled through posted work, so the looper is idled before the
        // weight card, its first child, is tapped.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.listview)).getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WeightActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed so the weight screen opens just as the card started it,
        // and settle() then waits for the first chart build.
        activity = Robolectric.buildActivity(WeightActivity.class, next).setup().get();
        settle();
    }

    private AlertDialog openWeightDialog() {
        // Idling lets the button's dialog show, and getLatestDialog then returns it as the newest
        // dialog created.
        activity.findViewById(R.id.add_weight).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Waits for the chart's background build, then runs what it posts back to the screen. */
    private void settle() throws Exception {
        // The first idle runs whatever queues the background build, the wait lets that build
        // finish, and the last idle applies what the build posted back; dropping either idle
        // leaves the chart stale.
        ShadowLooper.idleMainLooper();
        waitForBackgroundThread();
        ShadowLooper.idleMainLooper();
    }

    private void waitForBackgroundThread() throws Exception {
        // The fragment is found by its tag, and its private executor is read through reflection.
        Fragment chartFragment = activity.getSupportFragmentManager().findFragmentByTag("WeightChartFragment");
        ExecutorService executor = ReflectionHelpers.getField(chartFragment, "executor");
        // An empty task is queued behind the chart's work, and waiting on its future, for at most
        // 5 seconds, blocks until the executor reaches it.
        executor.submit(new Runnable() {
            public void run() {
            }
        }).get(5, TimeUnit.SECONDS);
    }

    private void drag(View chart, float dx) throws Exception {
        long t = SystemClock.uptimeMillis();
        // One gesture: down at (100, 100), a move by dx, and up at the moved point, all sharing
        // the down time t.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
        // A drag far enough past an edge makes the chart load another year, so the helper settles
        // before it returns.
        settle();
    }

    private void save(LocalDate day, double pounds) {
        // Records are keyed by the start of the day and given in pounds, whatever unit is shown.
        WeightRecords.saveWeight(ctx, Clock.startOfDay(day.toDate().getTime()), pounds);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertFigures(String current, String heaviest, String lightest) {
        // Current, heaviest and lightest, in that order, as the screen renders them with two
        // decimals and the unit.
        assertEquals(current, text(R.id.current_weight_text));
        assertEquals(heaviest, text(R.id.heaviest_weight_text));
        assertEquals(lightest, text(R.id.lightest_weight_text));
    }
}
