/*
 * Plain holder of a text label and a selected flag, exposed through getters and setters with no
 * other logic.
 */
package cn.fenbedex.fensib.universe.contact;

public class SelectableItem {
    private boolean selected;
    private String label;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
