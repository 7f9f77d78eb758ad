/*
 * Callback that ContactListView fires when its profile screen closes, so its owner can reload the
 * contacts.
 */
package cn.fenbedex.fensib.universe.contact;

public interface OnRefreshListener {
  void onRefresh();
}
