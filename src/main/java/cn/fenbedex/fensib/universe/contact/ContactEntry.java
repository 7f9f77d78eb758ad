/*
 * Holds one contact's name, read from the JSON key "name", and a checked flag changed only through
 * setChecked.
 */
package cn.fenbedex.fensib.universe.contact;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;

public class ContactEntry {
    @JsonKey(key = "name")
    private String name;

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }
}
