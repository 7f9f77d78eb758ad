package cn.fenbedex.fensib.universe.contact.select;

import cn.fenbedex.fensib.universe.contact.ContactItem;

/**
 * Implemented by a Context that collects the contacts selected in its lists.
 */
public interface SelectHost {
    void addMember(ContactItem item);

    void removeMember(ContactItem item);

    void addOnMemberChangeListener(OnMemberChangeListener listener);
}
