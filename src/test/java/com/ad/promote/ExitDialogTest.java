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

    private final List<String> heard = new ArrayList<String>();

    @Test
    public void showsAppAndPromoteOpensMarketExitCallsOnExit() throws Exception {
        System.out.println("T " + System.currentTimeMillis() + " start");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        System.out.println("T " + System.currentTimeMillis() + " FragmentActivity activity = Robolectric.");
        // Robolectric's SDK 35 image decoder can't read a file descriptor (legacy graphics), so the
        // cached icon's bytes come through the content resolver's stream for its file Uri.
        File icon = new File(AdConfigStore.getImageDir(activity), "exit");
        System.out.println("T " + System.currentTimeMillis() + " File icon = new File(AdConfigStore.getIm");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        System.out.println("T " + System.currentTimeMillis() + " ByteArrayOutputStream png = new ByteArra");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        System.out.println("T " + System.currentTimeMillis() + " ImageIO.write(new BufferedImage(8, 8, Bu");
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.fromFile(icon), new ByteArrayInputStream(png.toByteArray()));
        System.out.println("T " + System.currentTimeMillis() + " shadowOf(activity.getContentResolver()).");
        AppInfo info = new AppInfo();
        System.out.println("T " + System.currentTimeMillis() + " AppInfo info = new AppInfo();");
        info.description = "Exit App";
        System.out.println("T " + System.currentTimeMillis() + " info.description = 'Exit App';");
        info.packageName = "Does things";
        System.out.println("T " + System.currentTimeMillis() + " info.packageName = 'Does things';");
        info.iconUrl = "1M+";
        System.out.println("T " + System.currentTimeMillis() + " info.iconUrl = '1M+';");
        info.title = icon.getPath();
        System.out.println("T " + System.currentTimeMillis() + " info.title = icon.getPath();");
        info.category = "com.example.exit";
        System.out.println("T " + System.currentTimeMillis() + " info.category = 'com.example.exit';");
        info.rating = 7;
        System.out.println("T " + System.currentTimeMillis() + " info.rating = 7;");
        info.downloadUrl = "market://details?id=com.example.exit";
        System.out.println("T " + System.currentTimeMillis() + " info.downloadUrl = 'market://details?id=");

        ExitDialog dialog = show(activity, info, 1);
        System.out.println("T " + System.currentTimeMillis() + " ExitDialog dialog = show(activity, info,");
        View view = dialog.getView();
        System.out.println("T " + System.currentTimeMillis() + " View view = dialog.getView();");
        assertEquals(activity.getResources().getColor(R.color.ads_black_bg), ((ColorDrawable) view.getBackground()).getColor());
        System.out.println("T " + System.currentTimeMillis() + " assertEquals(activity.getResources().get");
        assertEquals("Exit App|Does things|1M+ Download", text(view, R.id.app_name) + "|" + text(view, R.id.description)
                + "|" + text(view, R.id.download));
        assertEquals(8, ((ImageView) view.findViewById(R.id.app_icon)).getDrawable().getIntrinsicWidth());
        System.out.println("T " + System.currentTimeMillis() + " assertEquals(8, ((ImageView) view.findVi");
        LinearLayout stars = (LinearLayout) view.findViewById(R.id.rate_layout);
        System.out.println("T " + System.currentTimeMillis() + " LinearLayout stars = (LinearLayout) view");
        assertEquals(4, stars.getChildCount()); // rating 7 = three and a half stars
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 3 ? R.drawable.icon_star : R.drawable.icon_halfstar,
                    shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }

        view.findViewById(R.id.promote_layout).performClick();
        System.out.println("T " + System.currentTimeMillis() + " view.findViewById(R.id.promote_layout).p");
        ShadowLooper.idleMainLooper();
        System.out.println("T " + System.currentTimeMillis() + " ShadowLooper.idleMainLooper();");
        assertEquals("market://details?id=com.example.exit", shadowOf(activity).getNextStartedActivity().getDataString());
        System.out.println("T " + System.currentTimeMillis() + " assertEquals('market://details?id=com.ex");
        assertTrue(AdConfigStore.isClicked(activity, "com.example.exit", 0));
        System.out.println("T " + System.currentTimeMillis() + " assertTrue(AdConfigStore.isClicked(activ");
        assertFalse(dialog.isAdded());
        System.out.println("T " + System.currentTimeMillis() + " assertFalse(dialog.isAdded());");

        dialog = show(activity, info, 0);
        System.out.println("T " + System.currentTimeMillis() + " dialog = show(activity, info, 0);");
        assertEquals(activity.getResources().getColor(R.color.ads_white_bg),
                ((ColorDrawable) dialog.getView().getBackground()).getColor());
        dialog.getView().findViewById(R.id.btn_exit).performClick();
        System.out.println("T " + System.currentTimeMillis() + " dialog.getView().findViewById(R.id.btn_e");
        ShadowLooper.idleMainLooper();
        System.out.println("T " + System.currentTimeMillis() + " ShadowLooper.idleMainLooper();");
        assertFalse(dialog.isAdded());
        System.out.println("T " + System.currentTimeMillis() + " assertFalse(dialog.isAdded());");
        assertEquals(Arrays.asList("promote com.example.exit", "exit"), heard);
        System.out.println("T " + System.currentTimeMillis() + " assertEquals(Arrays.asList('promote com.");
    }

    private ExitDialog show(FragmentActivity activity, AppInfo info, int style) {
        ExitDialog dialog = new ExitDialog();
        dialog.setContext(activity);
        dialog.setPromoteInfo(info);
        dialog.setLayoutStyle(style);
        dialog.setListener(new ExitDialog.ExitListener() {
            public void onPromote(String packageName) { heard.add("promote " + packageName); }
            public void onExit() { heard.add("exit"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "exit");
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
