/*
 * Picks one promoted app at random from a JSON array, skipping apps that are installed or were
 * already clicked, and adds a banner row for it to a caller's container. showBanner calls
 * pickRandomItem, sizes the row with getBannerHeight, decodes the icon file on a worker thread and
 * posts it back to the UI thread, then sends an impression. The decoded bitmap is kept in
 * iconBitmap so recycleBitmap can free it later. Clicks go to the listener set with setListener
 * and are then tracked and recorded.
 */
package com.ad.promote;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cc.promote.config.AdConfigStore;
import com.cc.promote.model.AdConfig;
import com.cc.promote.util.PromoteTracker;
import com.cc.promote.util.PackageChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自有广告Banner广告展示
 *
 */
public class BannerPromoter {

    /**
     * Holds the bitmap from the most recent decode, and each showBanner call replaces it, so
     * recycleBitmap frees only the last one.
     */
    private Bitmap iconBitmap = null;

    private BannerClickListener listener;

    public interface BannerClickListener {
        void onBannerClick(AdConfig config);
    }

    /**
     * Returns a random entry among the objects whose "package" app is neither installed nor
     * clicked, or null when none remain. Malformed JSON stops parsing, but entries read before the
     * error stay in the pool.
     */
    public AdConfig pickRandomItem(Context context, String jsonStr) {
        List<AdConfig> items = new ArrayList<AdConfig>();
        try {
            JSONArray jArray = new JSONArray(jsonStr);
            for (int i=0; i<jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                String packageName = jObject.optString("package", "");
                // The 1 passed here matches the 1 the banner click handler passes to recordClick.
                if (PackageChecker.getInstance().isPackageInstalled(context, packageName)
                        || AdConfigStore.isClicked(context, packageName, 1)) {
                    continue;
                }
                AdConfig item = new AdConfig();
                // Fields are filled from other keys than their names suggest: title takes
                // "package", which later keys tracking and click records; appName takes
                // "app_icon", later decoded as a file path; description takes "action", shown as
                // the button text.
                item.title = packageName;
                item.downloadUrl = jObject.optString("market_url", "");
                item.packageName = jObject.optString("app_name", "");
                item.iconUrl = jObject.optString("app_des", "");
                item.appName = jObject.optString("app_icon", "");
                item.description = jObject.optString("action", "");
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdConfig retValue = null;
        int retIndex = 0;
        if (items.size() > 0) {
            Random rgen = new Random();
            // nextInt(size) yields 0 to size-1, so with three candidates the index is 0, 1 or 2.
            retIndex = rgen.nextInt(items.size());
            retValue = items.get(retIndex);
        }
        return retValue;
    }

    public void setListener(BannerClickListener listener) {
        this.listener = listener;
    }

    public void showBanner(final Activity activity, String jsonStr, ViewGroup holder) {
        // This check sits outside the try, so a null jsonStr throws to the caller, while an empty
        // string or a null holder shows nothing.
        if (holder == null || jsonStr.equals("")) return;
        try {
            final AdConfig config = pickRandomItem(activity, jsonStr);
            if (config != null) {
                // Inflated without a parent, so the row is given explicit LinearLayout params:
                // full width and the rounded banner height.
                View parentView = LayoutInflater.from(activity).inflate(R.layout.selfad_layout, null);
                // Adding 0.5 before the int cast rounds to nearest: 50 dp at density 1.33 is 66.5
                // px, which becomes 67.
                int marketBannerHeight = (int) (getBannerHeight(activity) + 0.5f);
                parentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, marketBannerHeight));
                final ImageView iconView = (ImageView) parentView.findViewById(R.id.icon);
                RelativeLayout.LayoutParams mRlp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                mRlp.height = marketBannerHeight;
                mRlp.width = marketBannerHeight;
                iconView.setLayoutParams(mRlp);
                TextView titleView = (TextView) parentView.findViewById(R.id.title);
                // The title shows the "app_name" value as HTML and is hidden when it is empty; the
                // url view below does the same for "app_des".
                if (config.packageName.equals("")) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(Html.fromHtml(config.packageName));
                }
                TextView urlView = (TextView) parentView.findViewById(R.id.url);
                if (config.iconUrl.equals("")) {
                    urlView.setVisibility(View.GONE);
                } else {
                    urlView.setText(Html.fromHtml(config.iconUrl));
                }
                TextView clickView = (TextView) parentView.findViewById(R.id.btn_click);
                clickView.setText(config.description);
                // Decodes off the UI thread and touches the ImageView only inside runOnUiThread. A
                // missing or undecodable file gives a null bitmap, which leaves the icon empty.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapFactory.decodeFile(config.appName);
                        iconBitmap = bitmap;
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    iconView.setImageBitmap(bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }).start();
                holder.addView(parentView);

                parentView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Tracking and the click record sit inside this check, so with no listener
                        // a click does nothing.
                        if (listener != null) {
                            listener.onBannerClick(config);

                            // 统计.
                            if (config != null) {
                                // Recorded under the package value with 1, which pickRandomItem
                                // checks so this app is skipped in later picks.
                                PromoteTracker.getInstance().sendClick(activity, config.title, "banner\u63a8\u5e7f");
                                AdConfigStore.recordClick(activity, config.title, 1);
                            }
                        }
                    }
                });
                PromoteTracker.getInstance().sendImpression(activity, config.title, "banner\u63a8\u5e7f");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no bitmap was decoded or it is already recycled; the field is cleared
     * after recycling.
     */
    public void recycleBitmap() {
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
            iconBitmap = null;
        }
    }

    /**
     * Returns pixels: 90 dp on large or xlarge screens, 50 dp otherwise, times density, so a
     * normal screen at density 2.0 gives 100.0.
     */
    public float getBannerHeight(Context context) {
        boolean highResolution = false;
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                highResolution = true;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                highResolution = true;
                break;
            default:break;
        }
        if (highResolution) {
            return 90 * context.getResources().getDisplayMetrics().density;
        }
        return 50 * context.getResources().getDisplayMetrics().density;
    }
}
