package cn.fenbedex.fensib.universe.contact.select;

import cn.fenbedex.fensib.universe.contact.ContactItem;

/**
 * Told by a SelectHost when a contact joins or leaves its selection.
 */
public interface OnMemberChangeListener {
    void onMemberAdd(ContactItem item);

    void onMemberRemove(ContactItem item);
}
