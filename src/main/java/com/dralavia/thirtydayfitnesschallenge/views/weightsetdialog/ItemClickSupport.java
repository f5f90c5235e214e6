/*
 * Adds item click and long-click callbacks to a RecyclerView by setting view listeners on each
 * child as it is attached. At most one instance exists per RecyclerView: it stores itself as a
 * view tag, and attach returns that tagged instance if there is one. Callbacks report the view
 * holder's adapter position at the moment of the event.
 */
package com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralavia.thirtydayfitnesschallenge.R;

public class ItemClickSupport {

    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * Does nothing when no item listener is set. Otherwise it looks up the holder of the tapped
     * child to get its position.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    /**
     * Returns false when no listener is set, so the long press is left unconsumed.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            return false;
        }
    };

    /**
     * Listeners are attached only when a child is attached. A child already on screen when the
     * item listener is set gets no view listener until it is attached again.
     */
    private RecyclerView.OnChildAttachStateChangeListener onChildAttachStateChangeListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(onClickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(onLongClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    /**
     * Private, so attach is the only way in. Tagging here is what lets attach find the instance
     * later.
     */
    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(onChildAttachStateChangeListener);
    }

    public static ItemClickSupport attach(RecyclerView recyclerView) {
        ItemClickSupport itemClickSupport = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);

        // The first attach on a RecyclerView creates and registers the helper. Later calls return
        // the same object, keeping its listeners.
        if (itemClickSupport == null) {
            itemClickSupport = new ItemClickSupport(recyclerView);
        }

        return itemClickSupport;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, int position, View v);

    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

}
