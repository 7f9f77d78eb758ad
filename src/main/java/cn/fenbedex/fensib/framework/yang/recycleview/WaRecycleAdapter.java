/*
 * Adapter for WaRecycleView that keeps the row data plus one optional header and one optional
 * footer view. Adapter positions are data positions shifted by getHeaderSize, with the footer
 * after the last row. Row view types and row views come from the owning list. Binding passes each
 * model to the row's setModel and wires the list's click listener. Header and footer are moved
 * into plain frame holders at bind time.
 */
package cn.fenbedex.fensib.framework.yang.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The data behind a WaRecycleView. Adapter positions count the header view first, then the data,
 * then the footer view; get/indexOf/size work on data positions.
 */
public class WaRecycleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Iterable<T> {

    /**
     * Row types from getViewType must avoid these two values, or rows would be taken for header or
     * footer.
     */
    static final int TYPE_HEADER = Integer.MIN_VALUE;
    static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final WaRecycleView<T> mList;
    private final ArrayList<T> mData = new ArrayList<>();
    private View mHeader;
    private View mFooter;

    WaRecycleAdapter(WaRecycleView<T> list) {
        mList = list;
    }

    /**
     * With a header and 3 rows, adding 2 reports an insertion at adapter position 4 with count 2.
     */
    public void addAll(ArrayList<T> items) {
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(getHeaderSize() + start, items.size());
    }

    /**
     * index is a data position; ArrayList.addAll throws when it exceeds size().
     */
    public void addAll(int index, ArrayList<T> items) {
        mData.addAll(index, items);
        notifyItemRangeInserted(getHeaderSize() + index, items.size());
    }

    public void replaceWith(ArrayList<T> items) {
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public T get(int index) {
        return mData.get(index);
    }

    public int size() {
        return mData.size();
    }

    /**
     * Matches by equals; -1 when absent.
     */
    public int indexOf(T item) {
        return mData.indexOf(item);
    }

    public int getHeaderSize() {
        return mHeader == null ? 0 : 1;
    }

    int getFooterSize() {
        return mFooter == null ? 0 : 1;
    }

    @Override
    public Iterator<T> iterator() {
        // The iterator cannot remove, and changing the data while iterating throws
        // ConcurrentModificationException.
        return Collections.unmodifiableList(mData).iterator();
    }

    /**
     * Null removes the header. Every position shifts, so the whole list is refreshed.
     */
    void setHeaderView(View header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    void setFooterView(View footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getHeaderSize() + mData.size() + getFooterSize();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderSize()) {
            return TYPE_HEADER;
        }
        // With a header and 3 rows, position 4 is the footer.
        if (position >= getHeaderSize() + mData.size()) {
            return TYPE_FOOTER;
        }
        // The owner sees data positions, not adapter positions.
        return mList.getViewType(position - getHeaderSize());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            // A holder for the header or footer is a frame; the current view is put in at bind time,
            // so a replaced header never shows the old one from a recycled holder.
            view = new FrameLayout(parent.getContext());
        } else {
            view = mList.getItemView(parent, viewType);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // An anonymous subclass is needed because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's type is used, so a recycled header or footer frame is always filled with
        // the view of its own kind.
        int type = holder.getItemViewType();
        if (type == TYPE_HEADER || type == TYPE_FOOTER) {
            putInFrame((FrameLayout) holder.itemView, type == TYPE_HEADER ? mHeader : mFooter);
            return;
        }
        final WaBaseRecycleItem<T> item = (WaBaseRecycleItem<T>) holder.itemView;
        item.setModel(mData.get(position - getHeaderSize()));
        final WaRecycleView.OnItemClickListener listener = mList.getOnItemClickListener();
        if (listener != null) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is read at tap time, so a recycled row reports the model it was
                    // last bound to.
                    listener.onItemClick(item.mModel, v);
                }
            });
        }
    }

    /**
     * This does nothing when the view is null or already in this frame. Otherwise it clears the
     * frame and detaches the view from any old parent, such as a recycled frame, before adding it.
     */
    private static void putInFrame(FrameLayout frame, View view) {
        if (view == null || view.getParent() == frame) {
            return;
        }
        frame.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
