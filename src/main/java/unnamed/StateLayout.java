/*
 * Hosts the list under an empty view shared with RetryLayout. bind moves the list in, hooks an
 * observer on its adapter, and refreshes once. refresh flips visibility between list and empty
 * view according to the binder.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.common.provider.DataProvider;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

/**
 * Shows a bound list, or the configured empty state while the binder says the list is empty. The
 * check runs again whenever the list's data changes. Nothing shows before bind.
 */
public class StateLayout extends FrameLayout {

    private final RetryLayout.EmptyView emptyView;
    private WaRecycleView list;
    private DataProvider.ProviderBinder binder;

    public StateLayout(Context context) {
        super(context);
        emptyView = new RetryLayout.EmptyView(context);
        // Kept hidden until a bound binder reports empty.
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLayoutConfig(StateLayoutConfig config) {
        emptyView.apply(config);
    }

    public void bind(WaRecycleView list, DataProvider.ProviderBinder binder) {
        // Rebinding replaces the earlier list view.
        if (this.list != null) {
            removeView(this.list);
        }
        this.list = list;
        this.binder = binder;
        // addView throws if the list still has a parent. Index 0 keeps it below the empty view.
        if (list.getParent() instanceof ViewGroup) {
            ((ViewGroup) list.getParent()).removeView(list);
        }
        addView(list, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The list must already have an adapter. Only full changes, inserts and removals trigger
        // refresh, since range-change and move callbacks are left at their empty defaults.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refresh();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refresh();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refresh();
            }
        });
        refresh();
    }

    private void refresh() {
        if (list == null) {
            return;
        }
        // A null binder counts as not empty, so the list stays shown.
        boolean empty = binder != null && binder.isEmpty();
        list.setVisibility(empty ? GONE : VISIBLE);
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }
}
