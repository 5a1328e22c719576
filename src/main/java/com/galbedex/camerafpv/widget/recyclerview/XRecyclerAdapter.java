/*
 * Binds a list of items of type T to a RecyclerView, and shows a single empty-state row whenever
 * the list is null or empty. With no items, getItemCount reports one row and getItemViewType marks
 * position 0 as the empty type. onCreateViewHolder then builds either a custom inflated empty
 * layout or the shared text-and-button layout made in the constructor. For normal rows,
 * onBindViewHolder installs click handlers and then calls the convert hook and the holder's
 * setValue.
 */
package com.galbedex.camerafpv.widget.recyclerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

/**
 * RecyclerView 适配器，列表为空时显示一个占位布局，并提供条目点击和长按回调。
 */

public abstract class XRecyclerAdapter<T> extends RecyclerView.Adapter<XRecyclerHolder<T>> {

    /**
     * Zero marks the single empty-state row and one marks a list item; getItemViewType returns
     * only these two values and onCreateViewHolder branches on them.
     */
    public static final int ITEM_TYPE_NORMAL = 1;
    public static final int ITEM_TYPE_NIL = 0;

    private List<T> list;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    private int itemLayoutId;
    private int nilLayoutId;

    /**
     * One instance is created per adapter and reused by each empty-state holder that does not come
     * from nilLayoutId.
     */
    private LinearLayout nilLayout;
    private TextView nilLayoutTextView;
    private TextView nilLayoutBtn;

    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    private boolean isScrolling;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the click handlers can turn a clicked view into its current adapter position; it
        // is cleared on detach, after which clicks are ignored.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public XRecyclerAdapter(final Context context, List<T> list, @LayoutRes int itemLayoutId) {
        this(context, list, itemLayoutId, 0);
    }

    public XRecyclerAdapter(final Context context, List<T> list, @LayoutRes int itemLayoutId, int nilLayoutId) {
        this.context = context;
        this.list = list;
        this.itemLayoutId = itemLayoutId;
        this.nilLayoutId = nilLayoutId;
        this.inflater = LayoutInflater.from(context);

        nilLayoutTextView = new TextView(context);
        nilLayoutTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nilLayoutTextView.setGravity(Gravity.CENTER);
        nilLayoutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        nilLayoutBtn = new TextView(context);
        // The height of 64 and the margin and padding of 24 are raw pixels, because LayoutParams
        // and setPadding take pixel values, unlike the text sizes given in sp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 64);
        params.topMargin = 24;
        nilLayoutBtn.setLayoutParams(params);
        nilLayoutBtn.setGravity(Gravity.CENTER);
        nilLayoutBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nilLayoutBtn.setPadding(24, 0, 24, 0);
        // The button stays hidden until a caller makes it visible through getNilLayoutBtn; setting
        // its text alone does not show it.
        nilLayoutBtn.setVisibility(View.GONE);

        nilLayout = new LinearLayout(context);
        nilLayout.setOrientation(LinearLayout.VERTICAL);
        nilLayout.addView(nilLayoutTextView);
        nilLayout.addView(nilLayoutBtn);
    }

    @Override
    public XRecyclerHolder<T> onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View itemView;
        if (itemType == ITEM_TYPE_NIL) {
            // A custom empty layout is inflated fresh each time; if inflating yields null, the
            // code falls through to the built-in layout.
            if (nilLayoutId != 0) {
                itemView = inflater.inflate(nilLayoutId, viewGroup, false);
                if (itemView != null) {
                    return newRecyclerHolder(context, viewGroup, itemView, itemType);
                }
            }
            // The shared nilLayout may still be attached from an earlier holder, and a view can
            // have only one parent, so it is removed from viewGroup before reuse.
            if (nilLayout.getParent() != null) {
                viewGroup.removeView(nilLayout);
            }
            nilLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            nilLayout.setGravity(Gravity.CENTER);
            return newRecyclerHolder(context, viewGroup, nilLayout, itemType);
        } else {
            // A layout id of zero or below passes a null view to newRecyclerHolder, so a subclass
            // using that path must override it to supply the view.
            if (itemLayoutId <= 0) {
                return newRecyclerHolder(context, viewGroup, null, itemType);
            }
            itemView = inflater.inflate(itemLayoutId, viewGroup, false);
            return newRecyclerHolder(context, viewGroup, itemView, itemType);
        }
    }

    @Override
    public void onBindViewHolder(XRecyclerHolder<T> viewHolder, int position) {
        // The empty-state row gets no click handlers and no convert call; setValue receives null
        // so a holder subclass can reset itself.
        if (getItemViewType(position) == ITEM_TYPE_NIL) {
            viewHolder.setValue(null);
            return;
        }
        // Handlers are installed on every bind and replace those of the previous item shown by
        // this recycled holder.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == null || recyclerView == null) {
                    return;
                }
                // The position is looked up when the click happens, not captured at bind time, so
                // it follows later insertions and removals; it is -1 (NO_POSITION) for a view
                // RecyclerView no longer tracks.
                int position = recyclerView.getChildAdapterPosition(v);
                onItemClick(v, position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v == null || recyclerView == null) {
                    return false;
                }
                int position = recyclerView.getChildAdapterPosition(v);
                onItemLongClick(v, position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        convert(viewHolder, list.get(position), position, isScrolling);
        viewHolder.setValue(list.get(position));
    }

    public void setNilLayoutText(String nilChatText) {
        nilLayoutTextView.setText(nilChatText);
    }

    public TextView getNilLayoutTextView() {
        return nilLayoutTextView;
    }

    public void setNilLayoutBtnText(String buttonText) {
        nilLayoutBtn.setText(buttonText);
    }

    public TextView getNilLayoutBtn() {
        return nilLayoutBtn;
    }

    public View getNilLayout() {
        return nilLayout;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with an empty or null list, getItemCount reports 1 and position 0 maps to the
        // empty type; with three items, positions 0 to 2 are all normal.
        if ((list == null || list.size() == 0) && position == 0) {
            return ITEM_TYPE_NIL;
        }
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return list == null || list.size() == 0 ? 1 : list.size();
    }

    /**
     * These mutators change only the backing list and do not notify the RecyclerView, so callers
     * must call a notify method afterwards for the display to update; null entities are rejected.
     */
    public boolean add(T entity) {
        if (entity == null) {
            return false;
        }
        return list.add(entity);
    }

    public void add(int location, T object) {
        if (object == null) {
            return;
        }
        list.add(location, object);
    }

    /**
     * Returns true if at least one element was added; null elements are skipped through add.
     */
    public boolean addAll(Collection<T> collection) {
        if (collection == null) {
            return false;
        }
        boolean result = false;
        for (T t : collection) {
            if (add(t)) {
                result = true;
            }
        }
        return result;
    }

    public T get(int index) {
        return list.get(index);
    }

    public boolean remove(T entity) {
        if (entity == null) {
            return false;
        }
        return list.remove(entity);
    }

    public T remove(int index) {
        return list.remove(index);
    }

    public T removeAt(int index) {
        return list.remove(index);
    }

    public void clear() {
        list.clear();
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * isEmpty and listSize count only real items, unlike getItemCount, which reports 1 for the
     * empty-state row.
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }

    public int listSize() {
        return list.size();
    }

    public int indexOf(final T object) {
        return list.indexOf(object);
    }

    protected List<T> getList() {
        return list;
    }

    public void convert(XRecyclerHolder<T> viewHolder, T entity, int itemPosition, boolean isScrolling) {
        // override this method in sub class
    }

    public void onItemClick(View v, int position) {
        if (listener != null) {
            listener.onItemClick(recyclerView, v, position);
        }
    }

    public void onItemLongClick(View v, int position) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(recyclerView, v, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public OnItemClickListener getOnItemClickListener() {
        return listener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return longClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView recyclerView, View view, int position);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * The default ignores viewGroup and itemType and builds a plain holder, so overriding this is
     * how a holder subclass, such as one whose setValue does work, gets returned.
     */
    public XRecyclerHolder<T> newRecyclerHolder(Context context, ViewGroup viewGroup, View itemView, int itemType) {
        return XRecyclerHolder.newRecyclerHolder(context, itemView);
    }

}
