/*
 * Recycler list of GroupStreamModel rows that creates a fresh WaGroupStreamItemView whenever the
 * base list asks for an item view, whatever the view type.
 */
package cn.fenbedex.fensib.universe.main.stream;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

public class WaGroupStreamListView extends WaRecycleView<GroupStreamModel> {

    public WaGroupStreamListView(Context context) {
        super(context);
    }

    @Override
    protected WaBaseRecycleItem<GroupStreamModel> getItemView(ViewGroup parent, int viewType) {
        return new WaGroupStreamItemView(getContext());
    }
}
