package cn.fenbedex.fensib.framework.yang.recycleview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One row of a WaRecycleView. The list binds a row with setModel, which keeps the model in mModel
 * and hands it to onModelChanged for the row to show it.
 */
public abstract class WaBaseRecycleItem<T> extends FrameLayout {

    protected T mModel;

    public WaBaseRecycleItem(Context context) {
        super(context);
    }

    public void setModel(T model) {
        mModel = model;
        onModelChanged(model);
    }

    /**
     * Rows override this to show the model; by default the row is only laid out again.
     */
    protected void onModelChanged(T model) {
        requestLayout();
        invalidate();
    }
}
