/*
 * Makes every row a WaSelectBaseRecycleItem by routing getItemView to getSelectItemView, so rows
 * take their model's selected flag on binding.
 */
package cn.fenbedex.fensib.framework.yang.recycleview.select;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

/**
 * A WaRecycleView whose rows are selectable rows from getSelectItemView.
 */
public abstract class WaSelectRecycleView<T> extends WaRecycleView<T> {

    public WaSelectRecycleView(Context context) {
        super(context);
    }

    /**
     * viewType is the value getViewType returned for the row.
     */
    protected abstract WaSelectBaseRecycleItem<T> getSelectItemView(ViewGroup parent, int viewType);

    @Override
    protected WaBaseRecycleItem<T> getItemView(ViewGroup parent, int viewType) {
        return getSelectItemView(parent, viewType);
    }
}
