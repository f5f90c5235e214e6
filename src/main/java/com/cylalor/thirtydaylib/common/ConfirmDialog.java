/*
 * A modal dialog with a title, a message and up to two buttons, built from a fixed layout and
 * style. The constructor only stores the texts and flags. The caller sets listeners and then calls
 * showDialog, which shows the window and only afterwards inflates and binds the views. A listener
 * set after showDialog is not attached until the next showDialog call. A button with no listener
 * has no click handler here, so nothing in this class dismisses the dialog.
 */
package com.cylalor.thirtydaylib.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;

public class ConfirmDialog extends Dialog {

    private int layoutId;

    private View contentView;

    private View.OnClickListener leftClickListener;

    private View.OnClickListener rightClickListener;

    private String title, content, leftText, rightText;

    private boolean leftButtonVisible;

    private Context context;

    /**
     * Nothing is inflated here. The texts and the left-button flag wait until setupViews, so they
     * can still be changed by creating a new instance before showing.
     */
    public ConfirmDialog(Context context, String title, String content, String leftText, String rightText, boolean leftButtonVisible) {
        super(context, R.style.td_dialog);
        this.context = context;
        this.layoutId = R.layout.td_popup_common;
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftButtonVisible = leftButtonVisible;
    }

    public void setLeftClickListener(View.OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setCancelableOnTouchOutside(boolean b) {
        setCanceledOnTouchOutside(b);
    }

    public void setupViews() {
        // A fresh view tree is inflated on each call. With a null parent, the layout_* attributes
        // on the layout's root are not applied.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);

        TextView tvTitle = contentView.findViewById(R.id.tv_pop_title);
        TextView tvContent = contentView.findViewById(R.id.tv_pop_content);

        Button btnLeft = contentView.findViewById(R.id.btn_left);
        Button btnRight = contentView.findViewById(R.id.btn_right);
        LinearLayout layoutButton = contentView.findViewById(R.id.ly_btn);
        // Long button labels are stacked vertically
        if ((leftText + rightText).length() > 30) {
            // Example: labels of 16 and 15 characters give 31, so the buttons stack. A total of
            // exactly 30 stays horizontal. A null label joins as the four characters "null".
            layoutButton.setOrientation(LinearLayout.VERTICAL);
        } else {
            layoutButton.setOrientation(LinearLayout.HORIZONTAL);
        }

        // A null or empty text leaves whatever the layout already shows in that view.
        if (!TextUtils.isEmpty(title)) tvTitle.setText(title);
        if (!TextUtils.isEmpty(content)) tvContent.setText(content);

        if (!TextUtils.isEmpty(leftText)) btnLeft.setText(leftText);
        if (!TextUtils.isEmpty(rightText)) btnRight.setText(rightText);

        if (leftClickListener != null) btnLeft.setOnClickListener(leftClickListener);
        if (rightClickListener != null) btnRight.setOnClickListener(rightClickListener);

        // GONE, unlike INVISIBLE, frees the left button's space. Only the left button can be
        // hidden.
        btnLeft.setVisibility(leftButtonVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * show runs before setupViews, so the content view is replaced while the dialog is already on
     * screen.
     */
    public void showDialog() {
        show();
        setupViews();
    }

}
