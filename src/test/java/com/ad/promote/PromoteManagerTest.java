/*
 * Exercises the PromoteManager singleton through one callback that logs each event into heard.
 * With no image ad stored, show reports a failure and tryShow returns false. Once an image ad is
 * stored, show loads it and tryShow opens a dialog, and a tap on the image starts the market
 * intent, closes the dialog and reports clicked and then closed. A later show fails again because
 * the ad already shown has been marked.
 */
package com.ad.promote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.cc.promote.a.PromoteCallback;
import com.cc.promote.config.AdConfigStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-house interstitial as a caller drives it (README): load from the stored config, then tryShow. */
@RunWith(RobolectricTestRunner.class)
public class PromoteManagerTest {

    private final List<String> heard = new ArrayList<String>();

    @Test
    public void storedImageAdIsShownOnceClickOpensMarketAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromoteManager manager = PromoteManager.getInstance();
        manager.setCallback(activity, new PromoteCallback() {
            public void onAdLoaded() { heard.add("loaded"); }
            public void onAdFailed() { heard.add("failed"); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdClicked() { heard.add("clicked"); }
        });

        // Nothing is stored yet, so this load adds the first "failed" and tryShow has nothing to
        // show.
        manager.show(activity, "interstitial", activity.getPackageName());
        assertFalse(manager.tryShow(activity));

        // an image ad as the ad-config update leaves it: a local image file
        File image = new File(AdConfigStore.getImageDir(activity), "img");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        // The stored config is a JSON array of objects with imgurl, marketurl and package, and
        // imgurl points at the local file written above.
        AdConfigStore.setImageAd(activity, new JSONArray().put(new JSONObject().put("imgurl", image.getPath())
                .put("marketurl", "market://details?id=com.example.img")
                .put("package", "com.example.img")).toString());
        // This load succeeds and adds "loaded" to heard.
        manager.show(activity, "interstitial", activity.getPackageName());
        assertTrue(manager.tryShow(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView imageView = (ImageView) dialog.findViewById(R.id.promote_image);
        // A width of 8 confirms that the dialog decoded the stored file.
        assertEquals(8, imageView.getDrawable().getIntrinsicWidth());
        imageView.performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.img", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        assertFalse(dialog.isShowing());
        // The order is the failed load, the successful load, and then the click reported before
        // the close.
        assertEquals(Arrays.asList("failed", "loaded", "clicked", "closed"), heard);

        // the shown ad is marked and not loaded again
        manager.show(activity, "interstitial", activity.getPackageName());
        assertFalse(manager.tryShow(activity));
        // Index 4 is the fifth event, after the four checked above, so this load also failed.
        assertEquals("failed", heard.get(4));
    }
}
