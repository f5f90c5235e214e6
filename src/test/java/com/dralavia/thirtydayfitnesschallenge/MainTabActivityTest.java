package com.dralavia.thirtydayfitnesschallenge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavia.thirtydayfitnesschallenge.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /** "Settings" in the main screen's action bar opens the settings screen; the main screen closes. */
    @Test
    public void settingsOpenFromTheActionBar() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View settings = findText(main.getWindow().getDecorView(), "Settings");
        assertNotNull(settings);
        settings.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
