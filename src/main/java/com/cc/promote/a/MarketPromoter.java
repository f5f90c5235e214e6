/*
 * Picks one stored image ad whose app is not installed and which has not been shown, decodes its
 * cached image, and shows it full screen in a dialog that opens the ad's market link when tapped.
 * getInstance refreshes context, promoteId and random on one shared instance. preload (or load)
 * must run before show, because show works only with the item and bitmap that preload set. show
 * then clears item, so each loaded ad is shown at most once. After showing, markShowed rewrites
 * the stored imgad list so later preloads skip that entry, and loaded, failed, clicked and closed
 * events go to the single callback.
 */
package com.cc.promote.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ad.promote.R;
import com.cc.promote.config.AdConfigStore;
import com.cc.promote.util.PromoteTracker;
import com.cc.promote.util.PackageChecker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 市场推广插屏：展示配置中 imgad 列表里缓存到本地的图片，点击打开 marketurl
 */
public class MarketPromoter {

    /**
     * The shared instance, created once; every getInstance call overwrites its context, id and
     * random flag.
     */
    private static MarketPromoter instance;

    private Context context;
    private String promoteId;
    private boolean random;
    private PromoteCallback callback;

    /**
     * The entry picked by preload, or null when nothing is loaded; show takes it and sets it back
     * to null.
     */
    private JSONObject item;
    /**
     * The decoded image of item; show displays it and does not clear it.
     */
    private Bitmap bitmap;

    /**
     * One instance; each call takes the latest category id and random flag.
     */
    public static synchronized MarketPromoter getInstance(Context context, String promoteId, boolean random) {
        if (instance == null) {
            instance = new MarketPromoter();
        }
        // These fields are reassigned on each call, so a later caller's promoteId is what the
        // earlier caller's show and click tracking will report.
        instance.context = context;
        instance.promoteId = promoteId;
        instance.random = random;
        return instance;
    }

    public void setCallback(PromoteCallback callback) {
        this.callback = callback;
    }

    public void load(Activity activity) {
        preload();
    }

    /**
     * Picks a stored image ad that is not installed and not yet shown (the first one, or a random
     * one in random mode) and decodes its local image; the callback hears loaded or failed.
     */
    public void preload() {
        // Clearing first means any parse or decode failure below leaves nothing loaded, and the
        // callback reports failure.
        item = null;
        bitmap = null;
        try {
            String value = AdConfigStore.getImageAd(context);
            // An empty stored value, which is the store's default, skips parsing and ends in
            // onAdFailed.
            if (!value.equals("")) {
                JSONArray array = new JSONArray(value);
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    // Entries already marked showed, or whose package is installed, are dropped;
                    // with three entries where the second was shown and the third is installed,
                    // only the first remains.
                    if (!entry.optBoolean("showed", false)
                            && !PackageChecker.getInstance().isPackageInstalled(context, entry.optString("package", ""))) {
                        items.add(entry);
                    }
                }
                if (items.size() > 0) {
                    // In random mode any candidate may be chosen, e.g. four candidates give
                    // nextInt(4) in 0..3; otherwise the first in stored order is taken.
                    JSONObject picked = items.get(random ? new Random().nextInt(items.size()) : 0);
                    // imgurl holds a local file path; decodeFile returns null for a missing or
                    // unreadable file, and then item stays null without trying another candidate.
                    bitmap = BitmapFactory.decodeFile(picked.optString("imgurl", ""));
                    if (bitmap != null) {
                        item = picked;
                    }
                }
            }
        } catch (Exception e) {
            // JSON errors end here, and the callback below still reports failure.
            e.printStackTrace();
        }
        // The callback runs on the calling thread before preload returns.
        if (callback != null) {
            if (item != null) {
                callback.onAdLoaded();
            } else {
                callback.onAdFailed();
            }
        }
    }

    /**
     * Shows the loaded ad over the activity and marks it as shown; false when nothing is loaded.
     */
    public boolean show(final Activity activity) {
        // No dialog is made when nothing is loaded or the activity is finishing.
        if (item == null || activity == null || activity.isFinishing()) {
            return false;
        }
        // Taking the item and clearing the field means a second show without a new preload returns
        // false, even if this dialog fails to appear.
        final JSONObject showItem = item;
        item = null;
        try {
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.promote_market);
            ImageView imageView = (ImageView) dialog.findViewById(R.id.promote_image);
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                    String url = showItem.optString("marketurl", "");
                    try {
                        // The first attempt limits the intent to the package com.android.vending;
                        // if no activity can handle it, startActivity throws and the retry drops
                        // the package so any app for the link can open it.
                        Intent market = new Intent(Intent.ACTION_VIEW);
                        market.setData(Uri.parse(url));
                        market.setPackage("com.android.vending");
                        activity.startActivity(market);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            Intent market = new Intent(Intent.ACTION_VIEW);
                            market.setData(Uri.parse(url));
                            activity.startActivity(market);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The click is tracked and the dialog dismissed whether or not either launch
                    // worked, so onAdClosed follows onAdClicked.
                    PromoteTracker.getInstance().sendClick(activity, showItem.optString("package", ""), promoteId);
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.promote_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The close button, a click and cancelling all end in dismiss, so onAdClosed fires
            // once per shown dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (callback != null) {
                        callback.onAdClosed();
                    }
                }
            });
            dialog.show();
            // Marked only after the dialog is shown; if an exception comes first, the entry stays
            // unmarked, though item is already cleared.
            markShowed(showItem);
            PromoteTracker.getInstance().sendImpression(activity, showItem.optString("package", ""), promoteId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets "showed" on the stored entry with the same image, so the next load picks another one.
     */
    private void markShowed(JSONObject showItem) {
        try {
            // Re-reads the stored list so the rewrite keeps the current state of every other
            // entry.
            JSONArray array = new JSONArray(AdConfigStore.getImageAd(context));
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                // Matching is by imgurl, so every entry sharing that path gets marked.
                if (entry.optString("imgurl", "").equals(showItem.optString("imgurl", ""))) {
                    entry.put("showed", true);
                }
            }
            AdConfigStore.setImageAd(context, array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
