/*
 * Supplies a generic list adapter in which subclasses only fill in rows. getView gets a reused or
 * new ViewHolder for the row layout, asks the subclass's bindView to put the item into it, and
 * returns the holder's root view. The item list is shared state: count, item lookup and ids all
 * read it, and setItems swaps it and redraws.
 */
package com.cylalor.thirtydaylib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Must not be null when the list asks for a count, since getCount calls size() on it directly.
     */
    protected List<T> items;
    protected final int layoutId;
    protected Context context;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Without this call the list keeps showing rows built from the old list until something
        // else forces a redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is its id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        bindView(viewHolder, getItem(position), position);
        return viewHolder.getItemView();
    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent, layoutId, position);
    }


    public abstract void bindView(ViewHolder viewHolder, T item, int position);
}
