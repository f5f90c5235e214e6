/*
 * Checks when the main screen asks for a rating. The test stores a launch count, launches the
 * screen with the fresh-start extra and reads back the count and the dialogs shown. A fresh start
 * adds one to the count up to 11. Counts 4 and 9 show the prompt, whose two buttons start a Play
 * page and a mail.
 */
package com.dralavia.thirtydayfitnesschallenge.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cylalor.thirtydaylib.support.RatePrefs;
import com.dralavia.thirtydayfitnesschallenge.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogHelperTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** At launch counts 4 and 9 the main screen asks for a rating; "Rate now" opens Play, "Feedback" a mail. */
    @Test
    public void promptAtCountsFourAndNineAndItsButtonsAct() {
        // The count read at launch is the one before it is raised, so 4 gives the prompt and the
        // stored count becomes 5.
        new RatePrefs(ctx).setCount(4);
        MainTabActivity main = launch(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the app?", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(5, new RatePrefs(ctx).getCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("com.dralavia.thirtydayfitnesschallenge", play.getData().getQueryParameter("id"));
        assertTrue(!dialog.isShowing());

        new RatePrefs(ctx).setCount(9);
        main = launch(true);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(10, new RatePrefs(ctx).getCount());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    /** Other counts only count up, to 11 at most; coming back from another screen does not count. */
    @Test
    public void noPromptOnOtherCountsOrOnReturn() {
        // Pairs of stored count and count after one fresh launch: the count rises by one below 11
        // and stays from 11 on, so 10 becomes 11, 11 stays 11 and 20 stays 20.
        int[][] countBeforeAndAfter = {{0, 1}, {3, 4}, {5, 6}, {10, 11}, {11, 11}, {20, 20}};
        for (int[] counts : countBeforeAndAfter) {
            new RatePrefs(ctx).setCount(counts[0]);
            launch(true);
            assertEquals("count " + counts[0], counts[1], new RatePrefs(ctx).getCount());
            assertNoPrompt("count " + counts[0]);
        }
        new RatePrefs(ctx).setCount(4);
        // A launch that is not fresh, as on return from another screen, neither counts nor
        // prompts: 4 stays 4 and no dialog is shown.
        launch(false);
        assertEquals(4, new RatePrefs(ctx).getCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The launch also starts the speech engine, whose loading dialog is the only one allowed. */
    private static void assertNoPrompt(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(message, dialog instanceof ProgressDialog);
        }
    }

    private MainTabActivity launch(boolean freshStart) {
        // Forgets the dialogs of earlier launches, so the latest dialog and the shown list belong
        // to this launch only.
        ShadowDialog.reset();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(ctx, MainTabActivity.class).putExtra(MainTabActivity.EXTRA_FRESH_START, freshStart))
                .setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }
}
