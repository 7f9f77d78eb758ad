package cn.fenbedex.fensib.framework.yang.recycleview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertical RecyclerView whose rows come from getItemView and are bound with setModel. An
 * optional header view sits before the data and a footer view after it.
 */
public abstract class WaRecycleView<T> extends RecyclerView {

    public interface OnItemClickListener {
        /** model is the adapter's own instance of the tapped row. */
        void onItemClick(Object model, View itemView);
    }

    protected WaRecycleAdapter<T> mAdapter;
    private OnItemClickListener mOnItemClickListener;

    public WaRecycleView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setVerticalScrollBarEnabled(false);
        mAdapter = new WaRecycleAdapter<>(this);
        setAdapter(mAdapter);
    }

    protected abstract WaBaseRecycleItem<T> getItemView(ViewGroup parent, int viewType);

    /**
     * The view type of the row at this data position (header not counted).
     */
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    public WaRecycleAdapter<T> getAdapter() {
        return mAdapter;
    }

    public void setHeaderView(View header) {
        mAdapter.setHeaderView(header);
    }

    public void setFooterView(View footer) {
        mAdapter.setFooterView(footer);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Rows already on screen are bound again so they take the listener.
        mAdapter.notifyDataSetChanged();
    }

    OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void showScrollBar() {
        setVerticalScrollBarEnabled(true);
        setScrollbarFadingEnabled(true);
        setVerticalScrollbarThumbDrawable(new ColorDrawable(0x33000000));
        setScrollBarSize((int) (3 * getResources().getDisplayMetrics().density));
    }
}
