/*
 * Checks the Next button of InputWeightHeightDialog. The dialog is shown once inside a
 * WeightActivity. Each call of next() fills its three fields, taps Next and returns the toast
 * text. The listener records its calls into results, so a test can tell a reported value from a
 * refusal, which shows a toast and leaves results empty.
 */
package com.dralavia.thirtydayfitnesschallenge.common.cal;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.dralavia.thirtydayfitnesschallenge.activity.WeightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The weight and height dialog in its default units (lb, ft and in), as a screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class InputWeightHeightDialogTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Calls to the listener, in order; an empty list means that neither onConfirmed nor
     * onCancelled ran.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The dialog's view, kept after the first show so later calls within the same test reuse the
     * same dialog.
     */
    private View view;

    @Test
    public void nextReportsTheWeightAndHeightToTheListener() {
        assertEquals("[]", next("150", "5", "9"));
        // Weight passes through as 150 pounds, and height becomes centimetres: 5 ft 9 in = 69 in ×
        // 2.54 = 175.26.
        assertEquals("confirmed 150.0 175.26", results.get(0));
    }

    @Test
    public void emptyWeightOrHeightIsRefused() {
        assertEquals(ctx.getString(R.string.weight_invalid), next("", "5", "9"));
        assertEquals(ctx.getString(R.string.height_invalid), next("150", "", ""));
        assertTrue(results.isEmpty());
    }

    @Test
    public void fractionalFeetAreRefused() {
        // 5.5 ft is refused even when inches is 0.
        assertEquals(ctx.getString(R.string.height_invalid), next("150", "5.5", "0"));
        assertTrue(results.isEmpty());
    }

    /** Fills the fields and taps Next; returns the toast it shows, or "[]" if none. */
    private String next(String weight, String ft, String in) {
        if (view == null) {
            InputWeightHeightDialog dialog = new InputWeightHeightDialog();
            dialog.setListener(new InputWeightHeightDialog.OnInputListener() {
                public void onCancelled() {
                    results.add("cancelled");
                }

                public void onConfirmed(double weight, double height) {
                    // Height is rounded to two decimals so the expected string does not depend on
                    // floating-point noise.
                    results.add("confirmed " + weight + " " + Math.round(height * 100) / 100.0);
                }
            });
            dialog.show(Robolectric.buildActivity(WeightActivity.class).setup().get().getSupportFragmentManager(), "d");
            ShadowLooper.idleMainLooper();
            view = dialog.getView();
        }
        // Clears the previous call's toast, so an accepted input reports "[]" rather than an old
        // message.
        ShadowToast.reset();
        ((EditText) view.findViewById(R.id.weight)).setText(weight);
        ((EditText) view.findViewById(R.id.ft)).setText(ft);
        ((EditText) view.findViewById(R.id.in)).setText(in);
        view.findViewById(R.id.btn_next).performClick();
        // Runs whatever the click posted before the toast is read.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast() == null ? "[]" : ShadowToast.getTextOfLatestToast();
    }
}
