/*
 * Checks that ViewAlphaHelper writes alpha to the view and reads it back from the view itself.
 */
package com.ui.alpha;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ViewAlphaHelperTest {

    @Test
    public void alphaIsSetOnAndReadFromTheView() {
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        ViewAlphaHelper.setAlpha(view, 0.25f);
        assertEquals(0.25f, view.getAlpha(), 0f);
        // Set on the view directly, so the next read cannot come from a value the helper kept.
        view.setAlpha(0.75f);
        assertEquals(0.75f, ViewAlphaHelper.getAlpha(view), 0f);
    }
}
