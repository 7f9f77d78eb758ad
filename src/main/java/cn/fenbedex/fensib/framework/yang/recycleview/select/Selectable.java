package cn.fenbedex.fensib.framework.yang.recycleview.select;

/**
 * A list model that can be selected. Checked is the same flag as selected.
 */
public interface Selectable {

    void setSelected(boolean selected);

    boolean isSelectable();

    boolean isSelected();

    default boolean isChecked() {
        return isSelected();
    }

    default void setChecked(boolean checked) {
        setSelected(checked);
    }
}
