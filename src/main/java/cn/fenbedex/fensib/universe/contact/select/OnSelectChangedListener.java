package cn.fenbedex.fensib.universe.contact.select;

/**
 * Told when the user toggles a SelectStateView.
 */
public interface OnSelectChangedListener {
    void onSelectChanged(boolean selected);
}
