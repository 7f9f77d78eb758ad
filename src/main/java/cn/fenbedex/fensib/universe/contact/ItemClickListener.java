/*
 * Callback that receives the contact item clicked in the list.
 */
package cn.fenbedex.fensib.universe.contact;

public interface ItemClickListener {
    void onClick(ContactItem item);
}
