/*
 * Drives the result page on Robolectric. Before each test a 125 s plan for today is saved, and the
 * page is built from ThirtyDayManager's actionClass through setup(). Helpers idle the main looper
 * after clicks, fetch DialogFragments by tag and poll a switch while connection work finishes. The
 * tests cover duration and calories, the weight/height and profile dialogs with their unit and
 * range checks, and dialog state across recreation. They also cover save-and-exit writing today's
 * weight, the BMI show/hide toggle, and the Google Fit switch and its sign-in result.
 */
package com.dralavia.thirtydayfitnesschallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.db.WorkoutDao;
import com.cylalor.thirtydaylib.model.PlanInfo;
import com.cylalor.thirtydaylib.support.Clock;
import com.cylalor.thirtydaylib.support.SettingsStore;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;
import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.service.GoogleFitService;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;
import com.dralavia.thirtydayfitnesschallenge.weight.WeightRecords;
import com.zj.ui.resultpage.view.BMIView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result page as a workout's end opens it: a plan is saved, then the library's action class
 * (ExerciseResultActivity) is started.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseResultActivityTest {
    /**
     * The application context, set again before each test and used for preferences, records and
     * intents.
     */
    private Context ctx;

    @Before
    public void saveWorkout() {
        ctx = RuntimeEnvironment.getApplication();
        // The 125000 ms duration is what the page shows as 02:05. The start and end place the plan
        // within today.
        long now = System.currentTimeMillis();
        // 125 s of exercise
        WorkoutDao.saveRecord(ctx, new PlanInfo(Clock.startOfDay(now), now, 125000L, 0, 0, 0));
    }

    private AppCompatActivity start() {
        // The cast assumes actionClass is an AppCompatActivity, which the fragment-manager lookups
        // below also need.
        return (AppCompatActivity) controller().get();
    }

    private ActivityController<? extends Activity> controller() {
        // The intent targets actionClass, and asSubclass checks that it is an Activity. setup()
        // runs create, start, resume and makes the activity visible.
        Intent intent = new Intent(ctx, ThirtyDayManager.getInstance(ctx).actionClass);
        return Robolectric.buildActivity(
                ThirtyDayManager.getInstance(ctx).actionClass.asSubclass(Activity.class), intent).setup();
    }

    private static void idle() {
        // Runs queued main-looper tasks, so the effects of a click, such as a shown dialog or a
        // committed fragment transaction, are in place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Idles first so a pending transaction showing the dialog has committed. A missing fragment
     * fails with the tag as the message.
     */
    private static DialogFragment dialog(AppCompatActivity a, String tag) {
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d;
    }

    private static void waitFor(SwitchCompat s, boolean checked) throws InterruptedException {
        // the connection is made on a background thread that answers on the main looper
        for (int i = 0; i < 100 && s.isChecked() != checked; i++) {
            Thread.sleep(10);
            idle();
        }
        // Polls up to 100 times at 10 ms, about 1 s. A final idle runs whatever the last answer
        // posted, even if the state was never reached; the callers then assert the state.
        idle();
    }

    private static String text(Activity a, int id) {
        // The cast assumes the id names a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDurationCaloriesAndWeight() {
        AppCompatActivity a = start();
        // 125000 ms is 2 min 5 s, shown as 02:05.
        assertEquals("02:05", text(a, R.id.tv_duration));
        // With no weight or birth date saved, the page shows the calories hint instead of a value.
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_calories_hint).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_calories).getVisibility());

        // A saved weight and birth date let the next start show calories. 154.32 lb ≈ 70 kg, so
        // 3.8 × 70 × 125/3600 ≈ 9.24, shown as 9.2 kcal.
        AppPreferences.setLastInputWeight(ctx, 154.32f);
        AppPreferences.setLongPref(ctx, "user_birth_date", 631152000000L);
        a = start();
        assertEquals("02:05", text(a, R.id.tv_duration));
        // 3.8 MET x 70 kg x 125 s
        assertEquals("9.2 kcal", text(a, R.id.tv_calories));
        assertEquals(View.GONE, a.findViewById(R.id.input_calories_hint).getVisibility());
        // The weight is shown in lb, the default unit, with two decimals.
        assertEquals("154.32 lb", text(a, R.id.weight));
    }

    @Test
    public void weightHeightDialogStoresUnitsRefusesBadWeightAndShowsBmi() {
        AppCompatActivity a = start();
        a.findViewById(R.id.weight).requestFocus(); // as when the page opens
        // The height hint opens InputWeightHeightDialog.
        click(a.findViewById(R.id.input_height_hint));
        DialogFragment d = dialog(a, "InputWeightHeightDialog");
        View v = d.getView();
        EditText weight = v.findViewById(R.id.weight);
        // With nothing saved, the field starts at 143.30 lb. Switching to kg converts it: 143.3 ×
        // 0.4536 ≈ 65.00 kg.
        assertEquals("143.30 lb", weight.getText().toString());
        click(v.findViewById(R.id.weight_unit_kg_layout));
        assertEquals("65.00 kg", weight.getText().toString());
        // Each unit click is saved at once: kg gives weight unit 1, cm gives height unit 0 and the
        // inch layout gives 3. Each height unit shows its own input layout.
        assertEquals(1, AppPreferences.getWeightUnit(ctx));
        click(v.findViewById(R.id.height_unit_cm_layout));
        assertEquals(0, AppPreferences.getHeightUnit(ctx));
        assertEquals(View.VISIBLE, v.findViewById(R.id.height_cm_layout).getVisibility());
        click(v.findViewById(R.id.height_unit_in_layout));
        assertEquals(3, AppPreferences.getHeightUnit(ctx));
        assertEquals(View.VISIBLE, v.findViewById(R.id.height_in_layout).getVisibility());

        // 10 kg is below the 20 kg floor
        weight.setText("10");
        // NEXT is refused: a toast names the bad weight and the dialog stays added.
        click(v.findViewById(R.id.btn_next));
        assertEquals(ctx.getString(R.string.rp_weight_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isAdded());

        // 20 ft is over the 400 cm ceiling
        weight.setText("70");
        ((EditText) v.findViewById(R.id.ft)).setText("20");
        // 20 ft × 30.48 = 609.6 cm, past the ceiling, so the height toast shows and the dialog
        // stays.
        click(v.findViewById(R.id.btn_next));
        assertEquals(ctx.getString(R.string.rp_height_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isAdded());

        // 70 kg, 5 ft 9 in (175.26 cm)
        ((EditText) v.findViewById(R.id.ft)).setText("5");
        ((EditText) v.findViewById(R.id.in)).setText("9");
        click(v.findViewById(R.id.btn_next));
        // Valid input closes the dialog and the BMI view appears.
        assertFalse(d.isAdded());
        BMIView bmi = (BMIView) ((android.view.ViewGroup) a.findViewById(R.id.bmi_view_layout)).getChildAt(0);
        assertEquals(View.VISIBLE, bmi.getVisibility());
        // BMI is 70 / 1.7526² ≈ 22.79; the assert expects 22.8 within 0.001.
        assertEquals(22.8f, bmi.getBMIValue(), 0.001f);
        // Weight is stored in lb (70 kg ≈ 154.32 lb) and height in cm, whatever units the dialog
        // shows.
        assertEquals(154.32, AppPreferences.getLastInputWeight(ctx), 0.01);
        assertEquals(175.26, AppPreferences.getLastInputHeight(ctx), 0.01);
        assertEquals("70.00 kg", text(a, R.id.weight));

        // a second weight, the field focused again: shown, used for BMI and saved on exit
        a.findViewById(R.id.weight).requestFocus();
        click(a.findViewById(R.id.bmi_edit));
        v = dialog(a, "InputWeightHeightDialog").getView();
        ((EditText) v.findViewById(R.id.weight)).setText("78.4");
        click(v.findViewById(R.id.btn_next));
        assertEquals("78.40 kg", text(a, R.id.weight));
        // 78.4 / 1.7526² ≈ 25.52, checked against 25.5 within 0.05.
        assertEquals(25.5f, bmi.getBMIValue(), 0.05f);
        click(a.findViewById(R.id.btn_next));
        // On exit today's record holds the new weight in lb: 78.4 × 2.2046 ≈ 172.84.
        assertEquals(172.84, WeightRecords.getWeightOnDate(ctx, Clock.startOfDay(System.currentTimeMillis())), 0.01);
    }

    @Test
    public void profileDialogStoresGenderAndBirthDate() {
        AppCompatActivity a = start();
        // the calories hint opens the weight dialog; its NEXT leads on to the profile dialog
        click(a.findViewById(R.id.input_calories_hint));
        click(dialog(a, "InputWeightHeightDialog").getView().findViewById(R.id.btn_next));
        DialogFragment d = dialog(a, "ProfileDialog");
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) d.getDialog();
        // Female is stored as gender 2; the read's default of 1 makes the check fail if nothing
        // was written.
        click(alert.findViewById(R.id.gender_female));
        ((DatePicker) alert.findViewById(R.id.date_pick)).updateDate(1990, Calendar.MAY, 15);
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE));

        // clear() then set() gives local midnight of 15 May 1990, the value the date picker's
        // choice is compared with.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1990, Calendar.MAY, 15);
        assertEquals(2, AppPreferences.getIntPref(ctx, "user_gender", 1));
        assertEquals(c.getTimeInMillis(), (long) AppPreferences.getLongPref(ctx, "user_birth_date", 0L));
        // with a profile the page now shows the calories instead of the hint
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_calories).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.input_calories_hint).getVisibility());
    }

    @Test
    public void weightDialogKeepsItsUnitAndListenerWhenRecreated() {
        ActivityController<? extends Activity> rc = controller();
        click(rc.get().findViewById(R.id.input_height_hint));
        click(dialog((AppCompatActivity) rc.get(), "InputWeightHeightDialog").getView().findViewById(R.id.weight_unit_kg_layout));
        // Recreating destroys and rebuilds the activity. The dialog comes back from the fragment
        // manager, and entering 70 then shows 70.00 kg on the page, so both the kg unit and the
        // result listener survived.
        rc.recreate();
        View v = dialog((AppCompatActivity) rc.get(), "InputWeightHeightDialog").getView();
        ((EditText) v.findViewById(R.id.weight)).setText("70");
        click(v.findViewById(R.id.btn_next));
        assertEquals("70.00 kg", text(rc.get(), R.id.weight));
    }

    @Test
    public void profileDialogKeepsItsDateAndListenerWhenRecreated() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1990, Calendar.MAY, 15);
        // The birth date is preset, so the profile dialog opens on May 1990.
        AppPreferences.setLongPref(ctx, "user_birth_date", c.getTimeInMillis());
        ActivityController<? extends Activity> rc = controller();
        click(rc.get().findViewById(R.id.input_height_hint));
        click(dialog((AppCompatActivity) rc.get(), "InputWeightHeightDialog").getView().findViewById(R.id.btn_next));
        dialog((AppCompatActivity) rc.get(), "ProfileDialog");
        rc.recreate();
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog)
                dialog((AppCompatActivity) rc.get(), "ProfileDialog").getDialog();
        // After recreation the picker still shows May.
        assertEquals(Calendar.MAY, ((DatePicker) alert.findViewById(R.id.date_pick)).getMonth());
        click(alert.findViewById(R.id.gender_female));
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button still stores the gender, so the rebuilt dialog still delivers its
        // result.
        assertEquals(2, AppPreferences.getIntPref(ctx, "user_gender", 1));
    }

    @Test
    public void saveAndExitStoresTodaysWeightAndReturnsToMain() {
        AppCompatActivity a = start();
        ((EditText) a.findViewById(R.id.weight)).setText("150");
        // 150 in the default lb unit is saved for today and as the last input weight.
        // MainTabActivity then starts and the page finishes.
        click(a.findViewById(R.id.btn_next));
        long today = Clock.startOfDay(System.currentTimeMillis());
        assertEquals(150, WeightRecords.getWeightOnDate(ctx, today), 0.001);
        assertEquals(150f, AppPreferences.getLastInputWeight(ctx), 0.001f);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void googleFitSwitchConnectsAndDisconnects() throws Exception {
        AppCompatActivity a = start();
        // The Google Fit switch starts off on a fresh install.
        SwitchCompat fit = a.findViewById(R.id.item_radio);
        assertFalse(fit.isChecked());
        // A tap on the row turns Fit on. The switch is set once the connection answers, both
        // option and authorised flags are stored, and GoogleFitService is started.
        click(a.findViewById(R.id.fit_info_layout));
        waitFor(fit, true);
        assertTrue(fit.isChecked());
        assertTrue(SettingsStore.getBoolean(ctx, "google_fit_option", false));
        assertTrue(SettingsStore.getBoolean(ctx, "google_fit_authed", false));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GoogleFitService.class.getName(), service.getComponent().getClassName());

        // A second tap turns it off and clears the option. The FragmentResultWithLib fragment's
        // private fitClient is then disconnected.
        click(a.findViewById(R.id.fit_info_layout));
        waitFor(fit, false);
        assertFalse(fit.isChecked());
        assertFalse(SettingsStore.getBoolean(ctx, "google_fit_option", true));
        Object fragment = a.getSupportFragmentManager().findFragmentByTag("FragmentResultWithLib");
        com.google.android.gms.common.api.GoogleApiClient client = ReflectionHelpers.getField(fragment, "fitClient");
        assertFalse(client.isConnected());
    }

    @Test
    public void saveAndExitKeepsPoundsAndRefusesOutOfRangeWeight() {
        // Unit 1 is kg, so the default 143.3 lb shows as 65.00 kg.
        AppPreferences.setWeightUnit(ctx, 1);
        AppCompatActivity a = start();
        assertEquals("65.00 kg", text(a, R.id.weight));
        // 2000 kg is over the 2200 lb ceiling: refused, nothing stored
        ((EditText) a.findViewById(R.id.weight)).setText("2000");
        // 2000 kg ≈ 4409 lb (2000 × 2.2046), over the ceiling. A toast shows and no weight is
        // stored.
        click(a.findViewById(R.id.btn_next));
        assertEquals(ctx.getString(R.string.weight_invalid), ShadowToast.getTextOfLatestToast());
        long today = Clock.startOfDay(System.currentTimeMillis());
        assertEquals(0, WeightRecords.getAllWeights(ctx).size());

        a = start();
        ((EditText) a.findViewById(R.id.weight)).setText("70");
        click(a.findViewById(R.id.btn_next));
        // 70 entered in kg is stored for today in lb: 70 × 2.2046 ≈ 154.32.
        assertEquals(154.32, WeightRecords.getWeightOnDate(ctx, today), 0.01);
    }

    @Test
    public void hiddenBmiStaysHiddenOnTheNextPage() {
        AppCompatActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_height_hint).getVisibility());
        // Hiding BMI removes the height hint, and the switch text becomes the show label.
        click(a.findViewById(R.id.bmi_switch));
        assertEquals(View.GONE, a.findViewById(R.id.input_height_hint).getVisibility());
        assertEquals(ctx.getString(R.string.rp_show), text(a, R.id.bmi_switch));

        // Even with a height saved, the next page keeps BMI hidden, so the choice persists.
        // Another tap on the switch shows it again.
        AppPreferences.setLastInputHeight(ctx, 175f);
        a = start();
        assertEquals(View.GONE, a.findViewById(R.id.bmi_view_layout).getVisibility());
        click(a.findViewById(R.id.bmi_switch));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bmi_view_layout).getVisibility());
    }

    @Test
    public void googleFitSignInResultConnects() throws Exception {
        AppCompatActivity a = start();
        SwitchCompat fit = a.findViewById(R.id.item_radio);
        // The sign-in result is delivered by reflection with request code 3. A cancel leaves the
        // switch off, so waitFor uses its full second.
        ReflectionHelpers.callInstanceMethod(a, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 3),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        waitFor(fit, true);
        assertFalse(fit.isChecked());
        // An OK result with the same code connects, checks the switch and stores the Fit option.
        ReflectionHelpers.callInstanceMethod(a, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 3),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        waitFor(fit, true);
        assertTrue(fit.isChecked());
        assertTrue(SettingsStore.getBoolean(ctx, "google_fit_option", false));
    }
}
