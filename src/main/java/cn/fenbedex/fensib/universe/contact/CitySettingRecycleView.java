/*
 * A recycler of ContactEntry rows that builds every row as a
 * WaContactCardCitySetting.CitySettingItem. It keeps a reference to the owning city screen.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

class CitySettingRecycleView extends WaRecycleView<ContactEntry> {
    final WaContactCardCitySetting owner;

    CitySettingRecycleView(WaContactCardCitySetting owner, Context context) {
        super(context);
        this.owner=owner;
    }

    @Override
    protected WaBaseRecycleItem<ContactEntry> getItemView(ViewGroup parent, int viewType) {
        return new WaContactCardCitySetting.CitySettingItem(getContext());
    }
}
