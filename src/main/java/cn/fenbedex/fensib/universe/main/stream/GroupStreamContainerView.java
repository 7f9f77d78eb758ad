/*
 * Wraps a WaGroupStreamListView in a StateLayout set up with an empty-content text and icon.
 * setProvider hands the list and a provider binder to the StateLayout. addItems and
 * setItemClickListener go straight to the list and its adapter.
 */
package cn.fenbedex.fensib.universe.main.stream;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.provider.DataProvider;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import unnamed.StateLayout;
import unnamed.StateLayoutConfig;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class GroupStreamContainerView extends FrameLayout {

    private WaGroupStreamListView listView;

    private StateLayout stateLayout;

    private int padding;
    public GroupStreamContainerView(@NonNull Context context) {
        super(context);

        setBackgroundColor(ThemeColors.backgroundColor());

        padding = ViewUtils.dpToPx(20);

        // The list is not added as a child here; it is reached only through stateLayout.bind in
        // setProvider.
        listView = new WaGroupStreamListView(getContext());

        stateLayout = new StateLayout(context);

        StateLayoutConfig stateLayoutConfig = new StateLayoutConfig();
        stateLayoutConfig.emptyText = "没有收藏任何内容";
        stateLayoutConfig.iconResId = R.drawable.wa_bg_empty_content;
        stateLayout.setLayoutConfig(stateLayoutConfig);

        addView(stateLayout);
    }

    public void setProvider(DataProvider.ProviderBinder binder) {
        stateLayout.bind(listView, binder);
    }

    public void addItems(ArrayList<GroupStreamModel> items) {
        listView.getAdapter().addAll(items);
    }

    public void setItemClickListener(WaRecycleView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
