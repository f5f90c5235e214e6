/*
 * Robolectric tests for ConfirmDialog, built on a bare Activity with a title, a message, left and
 * right labels, and a flag for the left button. The show helper attaches listeners that write each
 * tap into clicks, so the order of taps can be checked as one string.
 */
package com.cylalor.thirtydaylib.common;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * Each listener appends its side's name and a space, so taps on right then left read as right
     * left with a trailing space.
     */
    private final StringBuilder clicks = new StringBuilder();

    /**
     * Builds a fresh set-up Activity for each dialog, wires both listeners to clicks, and shows
     * the dialog before returning it.
     */
    private ConfirmDialog show(String left, String right, boolean leftVisible) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog dialog = new ConfirmDialog(activity, "Quit?", "Your progress is lost.", left, right, leftVisible);
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.append("left ");
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.append("right ");
            }
        });
        dialog.showDialog();
        return dialog;
    }

    /** The dialog shows its texts and each button calls its own listener. */
    @Test
    public void buttonsCallTheirListeners() {
        ConfirmDialog dialog = show("No", "Yes", true);
        assertEquals("Quit?", ((TextView) dialog.findViewById(R.id.tv_pop_title)).getText().toString());
        assertEquals("Your progress is lost.", ((TextView) dialog.findViewById(R.id.tv_pop_content)).getText().toString());
        Button left = dialog.findViewById(R.id.btn_left);
        Button right = dialog.findViewById(R.id.btn_right);
        assertEquals("No", left.getText().toString());
        assertEquals("Yes", right.getText().toString());
        right.performClick();
        left.performClick();
        // Right was tapped first, so its name comes first.
        assertEquals("right left ", clicks.toString());
    }

    /** Long labels stack the buttons; a hidden left button leaves only the right one. */
    @Test
    public void longLabelsStackAndLeftButtonHides() {
        // With labels this long the button row is vertical, and false for leftVisible hides the
        // left button.
        ConfirmDialog dialog = show("Not now, maybe later", "Yes, start the workout", false);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) dialog.findViewById(R.id.ly_btn)).getOrientation());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_left).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_right).getVisibility());
    }
}
