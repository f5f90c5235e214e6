package com.cylalor.thirtydaylib.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开应用市场或浏览器的Intent
 */
public class IntentUtils {
    private static IntentUtils instance;

    public static synchronized IntentUtils getInstance() {
        if (instance == null) {
            instance = new IntentUtils();
        }
        return instance;
    }

    /**
     * 用Google Play打开链接
     */
    public static Intent buildOpenIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 用浏览器打开链接
     */
    public static Intent buildFallbackIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 先试应用市场，没有则用浏览器
     */
    public void openUrl(Context context, String url) {
        try {
            context.startActivity(buildOpenIntent(context, url));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(buildFallbackIntent(context, url));
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }
}
