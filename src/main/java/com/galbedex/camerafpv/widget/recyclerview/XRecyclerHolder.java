/*
 * Holds one row's root view and caches its child views by id, offering chained setters for text
 * and images and a setValue hook that the adapter calls with each bound item, or with null for the
 * empty-state row.
 */
package com.galbedex.camerafpv.widget.recyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerHolder<ITEM> extends RecyclerView.ViewHolder {

    private int itemType = XRecyclerAdapter.ITEM_TYPE_NORMAL;

    private Context context;
    /**
     * A per-holder cache from view id to view, so a found id is searched with findViewById only
     * once.
     */
    private SparseArray<View> views;

    public XRecyclerHolder(Context context, View itemView, int itemType) {
        super(itemView);
        this.context = context;
        this.views = new SparseArray<>(8);
        this.itemType = itemType;
    }

    public XRecyclerHolder(Context context, View itemView) {
        this(context, itemView, XRecyclerAdapter.ITEM_TYPE_NORMAL);
    }

    public static <T> XRecyclerHolder<T> newRecyclerHolder(Context context, View itemView, int itemType) {
        return new XRecyclerHolder<T>(context, itemView, itemType);
    }

    public static <T> XRecyclerHolder<T> newRecyclerHolder(Context context, View itemView) {
        return new XRecyclerHolder<T>(context, itemView);
    }

    public SparseArray<View> getViews() {
        return views;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is assigned.
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A null result is stored too, but it reads back as a miss, so an id absent from the row
        // is searched again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public XRecyclerHolder<ITEM> setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public XRecyclerHolder<ITEM> setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public XRecyclerHolder<ITEM> setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public void setValue(ITEM item) {
        // override this method in sub class
    }

}
