/*
 * Caches a row's inflated layout and its child views so that a reused list row skips inflating and
 * view searches. The holder is stored as the root view's tag, and obtain reads it back when the
 * list hands in a recycled view. findView fills a per-row lookup cache, and the setter methods use
 * it and return the holder so calls can be chained.
 */
package com.cylalor.thirtydaylib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    /**
     * Child views by id, filled lazily by findView; never cleared, since it lives as long as the
     * row's view.
     */
    private final SparseArray<View> views;
    private View itemView;
    private int position;
    private Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<>();
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the tag is what lets obtain recover it when this view comes back
        // as a convertView.
        itemView.setTag(this);
    }

    /**
     * A non-null convertView must have been made by this class, since its tag is cast straight to
     * ViewHolder.
     */
    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        return convertView == null ? new ViewHolder(context, parent, layoutId, position)
                : (ViewHolder) convertView.getTag();
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T findView(int viewId) {
        // A null result, either not looked up yet or not found in the layout, falls through to
        // findViewById again.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails where the result is
        // assigned, not here.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        // Null and empty text both end up as an empty string on the view.
        if(!TextUtils.isEmpty(text)) {
            TextView textView = findView(viewId);
            textView.setText(text);
        } else {
            TextView textView = findView(viewId);
            textView.setText("");
        }
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }
}
