/*
 * Displays a letter header row: the item's nameTag in padded text, full width and as tall as the
 * text, with no response to selection changes.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import cn.fenbedex.fensib.framework.yang.recycleview.select.WaSelectBaseRecycleItem;

import unnamed.ViewUtils;

/**
 * 通讯录首字母
 */

public class WaLetterItemView extends WaSelectBaseRecycleItem<ContactItem> {
  private int mPadding;

  private TextView mLetterView;

  public WaLetterItemView(@NonNull Context context) {
    super(context);
    mPadding = ViewUtils.dpToPx(10);

    mLetterView = new TextView(context);
    // 10dp padding left and right, 5dp top and bottom.
    mLetterView.setPadding(mPadding, mPadding / 2, mPadding, mPadding / 2);
    this.addView(mLetterView);

  }

  @Override
  protected void onModelChanged(ContactItem model) {
    mLetterView.setText(model.nameTag);
    mLetterView.requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // The text is measured unconstrained, and its height, which includes the padding, becomes the
    // row height.
    mLetterView.measure(0, 0);
    setMeasuredDimension(width, mLetterView.getMeasuredHeight());
  }

  @Override
  protected void onSelectChanged(boolean selected) {

  }
}
