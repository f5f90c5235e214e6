/*
 * Shows an exit dialog that promotes one app, with a promote area, a row of rating stars and an
 * exit button. The caller sets the context, AppInfo, listener and layout style before show,
 * because onCreateView reads the style and fillContent reads the AppInfo. Tapping the promote area
 * notifies the listener, opens the app's download URL, tracks and records the click and closes the
 * dialog. The exit button notifies the listener and closes it. show also sends an impression.
 */
package com.ad.promote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.promote.config.AdConfigStore;
import com.cc.promote.model.AppInfo;
import com.cc.promote.util.PromoteTracker;

import java.io.File;

/**
 * 退出弹出对话框
 *
 */
public class ExitDialog extends DialogFragment implements View.OnClickListener {

    private TextView nameView;

    private TextView downloadView;

    private TextView descView;

    private TextView exitButton;

    private ImageView iconView;

    private LinearLayout rateLayout;

    private LinearLayout promoteLayout;

    private ExitListener listener;

    private AppInfo promoteInfo;

    /**
     * Used for tracking and click records; show sends no impression when it is null.
     */
    private Context context;

    private int style;

    public interface ExitListener {
        void onPromote(String packageName);
        void onExit();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPromoteInfo(AppInfo promoteInfo) {
        this.promoteInfo = promoteInfo;
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    /**
     * 1: 黑色布局, 其他: 白色布局
     */
    public void setLayoutStyle(int style) {
        this.style = style;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The style is read only here, so a setLayoutStyle call after the view is created has no
        // effect.
        View view = LayoutInflater.from(getActivity()).inflate(style == 1 ? R.layout.exit_black : R.layout.exit_white, container);
        bindViews(view);
        fillContent();
        getDialog().getWindow().setBackgroundDrawableResource(R.color.no_color);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    private void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.app_icon);
        nameView = (TextView) view.findViewById(R.id.app_name);
        downloadView = (TextView) view.findViewById(R.id.download);
        descView = (TextView) view.findViewById(R.id.description);

        exitButton = (TextView)view.findViewById(R.id.btn_exit);
        promoteLayout = (LinearLayout)view.findViewById(R.id.promote_layout);
        rateLayout = (LinearLayout)view.findViewById(R.id.rate_layout);
    }

    /**
     * Listeners are attached before any AppInfo field is read, so with a null promoteInfo the
     * NullPointerException is caught, the views stay empty and both buttons still respond.
     */
    public void fillContent() {
        try {
            promoteLayout.setOnClickListener(this);
            exitButton.setOnClickListener(this);
            // The name view shows description, the download line shows iconUrl followed by the
            // download string, and the icon is loaded from the file path held in title.
            nameView.setText(promoteInfo.description);
            downloadView.setText(promoteInfo.iconUrl + " " + getString(R.string.download));
            descView.setText(promoteInfo.packageName);
            iconView.setImageURI(Uri.fromFile(new File(promoteInfo.title)));
            // rating counts half stars: 7 gives three full stars and one half star, and 0 adds no
            // stars.
            int starCount = promoteInfo.rating;
            int starInt = starCount / 2;
            for (int i=0; i<starInt; i++) {
                ImageView fullStarView = new ImageView(getActivity());
                fullStarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                fullStarView.setImageResource(R.drawable.icon_star);
                rateLayout.addView(fullStarView);
            }
            // A negative odd rating also adds a half star, since -3 % 2 is -1, while the loop
            // above adds no full stars.
            if (starCount%2 != 0) {
                ImageView halfStarView = new ImageView(getActivity());
                halfStarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                halfStarView.setImageResource(R.drawable.icon_halfstar);
                rateLayout.addView(halfStarView);
            }

        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog() {
        try {
            dismiss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // promoteInfo.category is passed as the package to onPromote and keys both tracking and
        // the click record, which is stored with 0.
        if (id == R.id.promote_layout) {
            if (promoteInfo != null) {
                if (listener != null) {
                    listener.onPromote(promoteInfo.category);
                }
                try {
                    // First tries the Play Store app; if that start throws, the same URL is opened
                    // by any app that handles it; if that fails too, nothing is opened.
                    Intent market = new Intent(Intent.ACTION_VIEW);
                    market.setData(Uri.parse(promoteInfo.downloadUrl));
                    market.setPackage("com.android.vending");
                    startActivity(market);
                }catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Intent market=new Intent(Intent.ACTION_VIEW);
                        market.setData(Uri.parse(promoteInfo.downloadUrl));
                        startActivity(market);
                    }catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Tracking and the click record run even when both launch attempts fail.
                PromoteTracker.getInstance().sendClick(context, promoteInfo.category, "\u9000\u51fa\u63a8\u5e7f");

                AdConfigStore.recordClick(context, promoteInfo.category, 0);
            }
            // The dialog closes whether or not promoteInfo was set.
            dismissDialog();
        } else if (id == R.id.btn_exit) {
            if (listener != null) listener.onExit();
            dismissDialog();
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // The impression follows super.show and is sent only when both context and promoteInfo are
        // set, and tracking errors are caught so they cannot stop the dialog from showing.
        super.show(fm, tag);

        try {
            if (context != null && promoteInfo != null) {
                PromoteTracker.getInstance().sendImpression(context, promoteInfo.category, "\u9000\u51fa\u63a8\u5e7f");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
