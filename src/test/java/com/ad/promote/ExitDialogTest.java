/*
 * Shows the exit dialog three times on a Robolectric FragmentActivity through show, which sets the
 * context, ad info, layout style and a listener that records each callback into heard. The first
 * showing checks the texts, icon and stars, then taps promote and expects a market intent, a
 * recorded click and a closed dialog. The second showing taps exit, after which heard must hold
 * exactly those two callbacks in order. The third turns on activity checking, so no app can take
 * the link, and expects the tap still to close the dialog.
 */
package com.ad.promote;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.config.AdConfigStore;
import com.cc.promote.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exit dialog as a caller shows it (README): texts, icon and stars; promote and exit. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    /**
     * Shared by every dialog built in show, so entries accumulate across the showings within the
     * test.
     */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void showsAppAndPromoteOpensMarketExitCallsOnExit() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Robolectric's SDK 35 image decoder can't read a file descriptor (legacy graphics), so the
        // cached icon's bytes come through the content resolver's stream for its file Uri.
        File icon = new File(AdConfigStore.getImageDir(activity), "exit");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // No file is written at the icon's path, so the registered stream is the only source of
        // the icon's bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.fromFile(icon), new ByteArrayInputStream(png.toByteArray()));
        // The dialog reads these fields as the assertions show: description gives the app name,
        // packageName the text, iconUrl the download count, title the icon path, category the
        // package passed to onPromote and isClicked, and downloadUrl the link.
        AppInfo info = new AppInfo();
        info.description = "Exit App";
        info.packageName = "Does things";
        info.iconUrl = "1M+";
        info.title = icon.getPath();
        info.category = "com.example.exit";
        // Rating counts half stars: 7 gives 7 / 2 = 3 full stars plus one half star because 7 is
        // odd.
        info.rating = 7;
        info.downloadUrl = "market://details?id=com.example.exit";

        // Style 1 goes with the black background, which show checks.
        ExitDialog dialog = show(activity, info, 1, R.color.ads_black_bg);
        View view = dialog.getView();
        assertEquals("Exit App|Does things|1M+ Download", text(view, R.id.app_name) + "|" + text(view, R.id.description)
                + "|" + text(view, R.id.download));
        assertEquals(8, ((ImageView) view.findViewById(R.id.app_icon)).getDrawable().getIntrinsicWidth());
        LinearLayout stars = (LinearLayout) view.findViewById(R.id.rate_layout);
        assertEquals(4, stars.getChildCount()); // rating 7 = three and a half stars
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 3 ? R.drawable.icon_star : R.drawable.icon_halfstar,
                    shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }

        view.findViewById(R.id.promote_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.example.exit", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AdConfigStore.isClicked(activity, "com.example.exit", 0));
        // isAdded is false because the fragment was removed after promote once the looper ran.
        assertFalse(dialog.isAdded());

        // Style 0 gives the white background.
        dialog = show(activity, info, 0, R.color.ads_white_bg);
        dialog.getView().findViewById(R.id.btn_exit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
        // Exactly two entries: the first showing's promote and this exit, so promote never called
        // onExit and exit never called onPromote.
        assertEquals(Arrays.asList("promote com.example.exit", "exit"), heard);

        // with no app to take the link, the tap only closes the dialog
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog = show(activity, info, 1, R.color.ads_black_bg);
        dialog.getView().findViewById(R.id.promote_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }

    /** Shows the dialog in the given style (1 black, else white) and checks its layout's background. */
    private ExitDialog show(FragmentActivity activity, AppInfo info, int style, int background) {
        ExitDialog dialog = new ExitDialog();
        dialog.setContext(activity);
        dialog.setPromoteInfo(info);
        dialog.setLayoutStyle(style);
        dialog.setListener(new ExitDialog.ExitListener() {
            public void onPromote(String packageName) { heard.add("promote " + packageName); }
            public void onExit() { heard.add("exit"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "exit");
        // The show transaction commits on the main looper, so idling is needed before getDialog
        // and getView return the dialog and its view.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
        // The cast requires the layout's background to be a ColorDrawable, and its colour must
        // match the style's resource.
        assertEquals(activity.getResources().getColor(background), ((ColorDrawable) dialog.getView().getBackground()).getColor());
        return dialog;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
