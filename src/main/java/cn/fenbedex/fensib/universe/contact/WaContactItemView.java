/*
 * Builds one contact row. It holds a rounded avatar on the left, the name, a one-line
 * self-description, the city next to the industry, and the company next to the position, with an
 * optional select-state view on the right and a divider at the bottom. setModel applies the item's
 * selectable flag and passes the item to the base class; onModelChanged fills the texts and
 * substitutes placeholder text for empty strings. When built with needSelect, a tap toggles the
 * select-state view, whose listener writes the item's selected flag and adds or removes it through
 * the context when that is a SelectHost. Otherwise the tap goes to the ItemClickListener. The row
 * is a fixed 126dp tall and lays out its children by hand.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.framework.yang.recycleview.select.WaSelectBaseRecycleItem;
import cn.fenbedex.fensib.universe.contact.select.OnSelectChangedListener;
import cn.fenbedex.fensib.universe.contact.select.SelectHost;
import cn.fenbedex.fensib.universe.contact.select.SelectStateView;

import unnamed.SafeClickListener;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

/**
 * 通讯录子项View
 */

public class WaContactItemView extends WaSelectBaseRecycleItem<ContactItem> {

  private int mPaddingX;
  private int mPaddingY;
  private int mAvatarSize;

  private ImageView mAvatarView;//头像
  private TextView mNameView;//姓名
  private TextView mAddressView;//地址
  private TextView profession;//行业
  private TextView company;//公司
  private TextView position;//职位
  private TextView descr;//自我描述
  private View mLine;//分割线

  /**
   * Hidden unless needSelect; onMeasure narrows the text area while it is visible.
   */
  private SelectStateView mSelectStateView;

  private ItemClickListener mItemClickListener;

  public WaContactItemView(@NonNull Context context) {
    this(context, false);
  }

  public WaContactItemView(@NonNull Context context, final boolean needSelect) {
    super(context);
    this.setBackgroundColor(Color.WHITE);
    mAvatarSize = ViewUtils.dpToPx(46);
    mPaddingX = ViewUtils.dpToPx(16);
    mPaddingY = ViewUtils.dpToPx(8);

    //头像
    mAvatarView = new ImageView(context);
    this.addView(mAvatarView);

    //姓名
    mNameView = new TextView(context);
    mNameView.setTextSize(16);
    mNameView.setTextColor(0xff333333);
    mNameView.setSingleLine();
    mNameView.setEllipsize(TextUtils.TruncateAt.END);
    addView(mNameView);

    //地址
    mAddressView = new TextView(context);
    mAddressView.setTextSize(14);
    mAddressView.setTextColor(0xff9b9b9b);
    mAddressView.setSingleLine();
    mAddressView.setEllipsize(TextUtils.TruncateAt.END);
    this.addView(mAddressView);

    //行业
    profession = new TextView(context);
    profession.setTextSize(14);
    profession.setTextColor(0xff9b9b9b);
    profession.setSingleLine();
    profession.setEllipsize(TextUtils.TruncateAt.END);
    this.addView(profession);

    //公司
    company = new TextView(context);
    company.setTextSize(14);
    company.setTextColor(0xff9b9b9b);
    company.setSingleLine();
    company.setEllipsize(TextUtils.TruncateAt.END);
    this.addView(company);

    //职位
    position = new TextView(context);
    position.setTextSize(14);
    position.setTextColor(0xff9b9b9b);
    position.setSingleLine();
    position.setEllipsize(TextUtils.TruncateAt.END);
    this.addView(position);

    //自我描述
    descr = new TextView(context);
    descr.setTextSize(14);
    descr.setTextColor(0xff9b9b9b);
    descr.setSingleLine();
    descr.setEllipsize(TextUtils.TruncateAt.END);
    this.addView(descr);

    mSelectStateView = new SelectStateView(context);
    if (!needSelect) {
      mSelectStateView.setVisibility(GONE);
    }
    mSelectStateView.setOnSelectChangedListener(new OnSelectChangedListener() {
      @Override
      public void onSelectChanged(boolean selected) {
        // Without a SelectHost context the toggle changes neither the item's flag nor any member
        // list.
        if (getContext() instanceof SelectHost) {
          mModel.selected = selected;
          if (selected) {
            ((SelectHost) getContext()).addMember(mModel);
          } else {
            ((SelectHost) getContext()).removeMember(mModel);
          }
        }
      }
    });

    this.addView(mSelectStateView);

    mLine = new View(context);
    mLine.setBackgroundColor(ThemeColors.getDividerColor());
    this.addView(mLine);

    setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View view) {
        // needSelect is fixed at construction, so a row cannot switch between selecting and
        // click-through.
        if (needSelect) {
          mSelectStateView.toggle();
        } else {
          if (mItemClickListener != null) {
            mItemClickListener.onClick(mModel);
          }
        }
      }
    });

  }

  @Override
  public void setModel(ContactItem model) {
    // Applied on every bind because the same row view can be reused for different items.
    mSelectStateView.setIsEnabledSelect(model.selectable);
    super.setModel(model);
  }

  @Override
  protected void onModelChanged(final ContactItem model) {
    ViewUtils.loadRoundImage(mAvatarView, model.userModel.mAvatar, mAvatarSize, mAvatarSize, ViewUtils.scalePx(4));
    setInfoData(mNameView, model.getDisplayName());
    setInfoData(mAddressView, model.userModel.city);
    setInfoData(profession,model.userModel.career_text);
    setInfoData(company,model.userModel.company);
    setInfoData(position,model.userModel.company_position);
    // Only an exact empty string gets the fallback text; a null description goes straight to
    // setText, which shows nothing.
    if("".equals(model.userModel.getDesc())){
      descr.setText("TA还没有留下简介");
    } else {
      descr.setText(model.userModel.getDesc());
    }
    descr.requestLayout();
  }

  public void setInfoData(TextView textView, String content) {
    // Only the exact empty string is replaced with the placeholder; null is passed through
    // unchanged.
    if ("".equals(content)) {
      textView.setText("暂无");
    } else {
      textView.setText(content);
    }
    // A new text changes the measured width, and the side-by-side pairs take their x positions
    // from that width.
    textView.requestLayout();
  }

  @Override
  protected void onSelectChanged(boolean selected) {
    mSelectStateView.setChecked(selected, true);
  }

  public void setItemClickListener(ItemClickListener listener) {
    mItemClickListener = listener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);

    ViewUtils.measureSquare(mAvatarView, mAvatarSize);
    ViewUtils.measureExactly(mLine, width, 1);
    ViewUtils.measureSquare(mSelectStateView, ViewUtils.dpToPx(16));

    // Text width is the full width minus three 16dp paddings and the 46dp avatar: 360dp gives
    // 266dp. A visible select-state view takes another 46dp (the avatar size, not its own 16dp),
    // giving 220dp.
    int textWidth = width - mPaddingX * 3 - mAvatarSize;
    if (mSelectStateView.getVisibility() != GONE) {
      textWidth -= mAvatarSize;
    }

    // The zero height spec is UNSPECIFIED, so the single-line text takes its natural height.
    mNameView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), 0);
    measureInfoText(mAddressView);
    measureInfoText(profession);
    measureInfoText(company);
    measureInfoText(position);

    descr.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), 0);


    // The fixed height does not depend on how much text the row holds.
    setMeasuredDimension(width, ViewUtils.dpToPx(126));

  }

  private void measureInfoText(TextView textView) {
    textView.measure(0, 0);
    // Caps each info text at scalePx(132): one measuring 200px wide is measured again at exactly
    // 132px and shows an ellipsis at the end.
    if (textView.getMeasuredWidth() > ViewUtils.scalePx(132)) {
      textView.measure(MeasureSpec.makeMeasureSpec(ViewUtils.scalePx(132), MeasureSpec.EXACTLY), 0);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    //info左右和上下间距
    int gapX = ViewUtils.dpToPx(12);
    int gapY = ViewUtils.dpToPx(4);

    // The avatar sits 24dp from the top, and the name is aligned with it.
    ViewUtils.layoutView(mAvatarView, mPaddingX, ViewUtils.dpToPx(24));
    // Centred vertically, with a 26dp gap between its right edge and the right edge of the row.
    ViewUtils.layoutCenterVertical(mSelectStateView, this, getMeasuredWidth() - ViewUtils.dpToPx(26) - mSelectStateView.getMeasuredWidth());//选择框
    int contentLeft = mAvatarView.getRight() + mPaddingX;
    ViewUtils.layoutView(mNameView, contentLeft, mAvatarView.getTop());//姓名
    // Each child is positioned from the edges of one placed before it, so the order of these calls
    // must be kept.
    ViewUtils.layoutView(descr, contentLeft, mNameView.getBottom() + gapY);//自我描述
    ViewUtils.layoutView(mAddressView, contentLeft, descr.getBottom() + gapY);//地址
    ViewUtils.layoutView(profession,mAddressView.getRight() + gapX, mAddressView.getTop());//行业
    ViewUtils.layoutView(company, contentLeft, mAddressView.getBottom() + gapY);//公司
    ViewUtils.layoutView(position,company.getRight() + gapX,company.getTop());//职位
    // The 1px divider sits on the bottom edge.
    ViewUtils.layoutView(mLine, 0, getMeasuredHeight() - mLine.getMeasuredHeight());
  }
}
