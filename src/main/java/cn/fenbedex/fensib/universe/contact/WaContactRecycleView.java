/*
 * Shows a list of ContactItems that mixes contact rows and letter header rows, with each item's
 * sortIndex choosing the row type (0 contact, 1 letter). When the context is a SelectHost, the
 * list registers for its member changes, so members added or removed elsewhere update the item's
 * selected flag and redraw its row. onClick handles item clicks: in select mode it toggles the
 * item and updates the SelectHost, otherwise it passes the item to the outer ItemClickListener.
 * scrollToLetter moves a matching header row to the top.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.select.WaSelectBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.select.WaSelectRecycleView;
import cn.fenbedex.fensib.universe.contact.select.OnMemberChangeListener;
import cn.fenbedex.fensib.universe.contact.select.SelectHost;

import java.util.ArrayList;

/**
 * 通讯录RecycleView
 */

public class WaContactRecycleView extends WaSelectRecycleView<ContactItem> implements ItemClickListener, OnMemberChangeListener {

  private boolean mNeedSelect;
  private ItemClickListener mItemClickListener;

  public WaContactRecycleView(Context context) {
    this(context, false);
  }

  public WaContactRecycleView(Context context, boolean needSelect) {
    super(context);
    mNeedSelect = needSelect;
    if (context instanceof SelectHost) {
      ((SelectHost) context).addOnMemberChangeListener(this);
    }
  }

  public void initData(ArrayList<ContactItem> models) {
    mAdapter.addAll(models);
  }

  public void clearData() {
    mAdapter.clear();
  }

  @Override
  protected WaBaseRecycleItem<ContactItem> getItemView(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 0: { // 联系人
        // Contact rows receive this view's needSelect flag and send their clicks back here.
        WaContactItemView itemView = new WaContactItemView(getContext(), mNeedSelect);
        itemView.setItemClickListener(this);
        return itemView;
      }
      case 1: // 字母
        return new WaLetterItemView(getContext());
    }
    // Any view type other than 0 or 1 yields null.
    return null;
  }

  @Override
  protected WaSelectBaseRecycleItem<ContactItem> getSelectItemView(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 0: // 联系人
        // Built with the one-argument constructor, so the select-state view in these rows is
        // hidden.
        return new WaContactItemView(getContext());
      case 1: // 字母
        return new WaLetterItemView(getContext());
    }
    return null;
  }

  @Override
  protected int getViewType(int position) {
    // sortIndex is used directly as the view type, so it must be 0 or 1.
    return mAdapter.get(position).sortIndex;
  }

  public void scrollToLetter(String letter) {
    // The "↑" entry scrolls to the top of the list.
    if ("↑".equals(letter)) {
      this.smoothScrollToPosition(0);
    }
    for (ContactItem model : mAdapter) {
      //如果相同，并且是LetterType
      if (model.sortIndex == 1) {
        // Case-insensitive, so "b" matches a header tagged "B"; the first match wins because of
        // the break.
        if (letter.toUpperCase().equals(model.nameTag.toUpperCase())) {
          ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(mAdapter.indexOf(model), 0);
          break;
        }
      }
    }
  }

  public void setItemClickListener(ItemClickListener listener) {
    mItemClickListener = listener;
  }

  @Override
  public void onClick(ContactItem item) {
    if (mNeedSelect) {
      // Flips the item's checked state and mirrors the change into the SelectHost member list.
      boolean selected = !item.isChecked();
      item.setChecked(selected);
      if (getContext() instanceof SelectHost) {
        if (selected) {
          ((SelectHost) getContext()).addMember(item);
        } else {
          ((SelectHost) getContext()).removeMember(item);
        }
      }
    } else {
      if (mItemClickListener != null) {
        mItemClickListener.onClick(item);
      }
    }
  }

  @Override
  public void onMemberAdd(ContactItem model) {
    model.selected = true;
    // Adapter positions count header views, so the header count is added: with one header, item
    // index 3 redraws position 4.
    mAdapter.notifyItemChanged(mAdapter.indexOf(model) + mAdapter.getHeaderSize());
  }

  @Override
  public void onMemberRemove(ContactItem model) {
    model.selected = false;

    mAdapter.notifyItemChanged(mAdapter.indexOf(model) + mAdapter.getHeaderSize());
  }
}
