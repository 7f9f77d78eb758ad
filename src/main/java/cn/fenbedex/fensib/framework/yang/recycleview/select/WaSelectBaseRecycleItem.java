package cn.fenbedex.fensib.framework.yang.recycleview.select;

import android.content.Context;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

/**
 * A row whose selection follows its model: after binding a Selectable model, onSelectChanged gets
 * the model's selected flag.
 */
public abstract class WaSelectBaseRecycleItem<T> extends WaBaseRecycleItem<T> {

    public WaSelectBaseRecycleItem(Context context) {
        super(context);
    }

    @Override
    public void setModel(T model) {
        super.setModel(model);
        if (model instanceof Selectable) {
            onSelectChanged(((Selectable) model).isSelected());
        }
    }

    /**
     * By default the row view takes the selected state.
     */
    protected void onSelectChanged(boolean selected) {
        setSelected(selected);
    }
}
