/*
 * Fills the screen with the contact list, a hidden A-to-Z sidebar on the right, and a banner near
 * the bottom that asks the user to complete their profile. setModels wraps each WaUserInfoModel in
 * a ContactItem and, only in normal mode, hands the items to setContacts to be sorted by pinyin
 * and shown. setSelectMode(true) empties the list and shows the banner. Tapping the banner opens a
 * ContactInfoView holding the card from setMyCardInfo; dismissing it restores normal mode and asks
 * the OnRefreshListener to reload. A letter touched on the sidebar scrolls the list to that
 * letter's header row.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.LetterSideBar;
import unnamed.PopupConfig;
import unnamed.SafeClickListener;
import unnamed.ViewUtils;
import unnamed.ThemeColors;

/**
 * 联系人选择页面
 */

public class ContactListView extends FrameLayout {

  private OnRefreshListener mRefreshListener;
  /**
   * True shows contacts; set false by setSelectMode(true) and back to true by setSelectMode(false)
   * or by dismissal of the profile screen.
   */
  private boolean mNormalMode = true;
  private UserCardModel mMyCardInfo;// 名片信息
  private WaContactRecycleView mContactRecycleView;
  private LetterSideBar mSidebarView;
  private ProfileCompletionBanner mSelectHintView;
  private int mSidebarWidth;//侧边栏宽度
  /**
   * Stays 0 until setSidebarPadding is called; it sets both the sidebar's top offset and its
   * reduced height, so set it before layout.
   */
  private int mSidebarPadding;//侧边栏顶部间距

  public ContactListView(@NonNull Context context) {
    this(context, false);
  }

  public ContactListView(@NonNull Context context, boolean needSelect) {
    super(context);

    this.setBackgroundColor(ThemeColors.getBackgroundColor());
    // Lets children draw outside their own bounds.
    this.setClipChildren(false);

    mSidebarWidth = ViewUtils.dpToPx(20);

    //联系人列表
    mContactRecycleView = new WaContactRecycleView(context, needSelect);
    this.addView(mContactRecycleView);

    //侧边栏
    mSidebarView = new LetterSideBar(context);
    mSidebarView.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {
      @Override
      public void onTouchingLetterChanged(String letter) {
        mContactRecycleView.scrollToLetter(letter);
      }
    });
    mSidebarView.setVisibility(GONE);
    this.addView(mSidebarView);

    //底部提示
    mSelectHintView = new ProfileCompletionBanner(context);
    mSelectHintView.setVisibility(GONE);
    this.addView(mSelectHintView);
    //去完善资料的监听事件
    mSelectHintView.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        ContactInfoView infoView = new ContactInfoView(getContext(), 0);
        infoView.setMyCardModel(mMyCardInfo);
          AppRouter.getInstance().showView(infoView, new PopupConfig.OnDismissListener() {
            @Override
            public void onDismiss() {
              // Normal mode is restored before the refresh so that models delivered by the refresh
              // fill the list instead of being dropped.
              mNormalMode = true;
              // setRefreshListener must have been called before the banner can be tapped and
              // dismissed.
              mRefreshListener.onRefresh();
            }
          });
      }
    });

  }

  public void setRefreshListener(OnRefreshListener l) {
    mRefreshListener = l;
  }

  //更改选择人员时，改变显示
  public void setSelectMode(boolean isSelectMode){
  //是选择人员模式
    if(isSelectMode){
      //改变联系人背景
      mContactRecycleView.setBackgroundResource(R.drawable.selected_contacts_bg);
      mSelectHintView.setVisibility(VISIBLE);//去完善名片的展示
      mNormalMode = false;
      // Empties the list at once; models that arrive later in this mode are also discarded by
      // setModels.
      mContactRecycleView.clearData();
    }
    //不是选择人员模式就重置
    else {
      // Resource id 0 removes the background.
      mContactRecycleView.setBackgroundResource(0);
      // Leaving select mode does not refill the list; the next setModels call does.
      mNormalMode = true;
      //不显示完善资料提示
      mSelectHintView.setVisibility(GONE);
    }
  }
  //设置我的名片信息
  public void setMyCardInfo(UserCardModel myCardInfo) {
    this.mMyCardInfo = myCardInfo;
  }
  //设置模型数据
  public void setModels(ArrayList<WaUserInfoModel> models) {
    // Null or empty input returns without clearing, so the rows already shown stay.
    if (models == null || models.isEmpty()) {
      return;
    }
    ArrayList<ContactItem> items = new ArrayList<ContactItem>();
    for (WaUserInfoModel model : models) {
      items.add(new ContactItem(model));
    }
    // Both branches clear the adapter; only normal mode refills it.
    if(mNormalMode){
      mContactRecycleView.getAdapter().clear();
      setContacts(items);
    }
    else {
      mContactRecycleView.getAdapter().clear();
    }
  }
  //转换为有排序（根据姓名用拼音排序）的联系人组
  public void setContacts(ArrayList<ContactItem> items) {
    // Sorts the caller's list in place.
    Collections.sort(items, new Comparator() {
      @Override
      public int compare(Object lhs, Object rhs) {
        return compareModels((ContactItem) lhs, (ContactItem) rhs);
      }
      //根据拼音进行排序
      public int compareModels(ContactItem o1, ContactItem o2) {
        // Two "@" or two "#" entries are equal, so they keep their order.
        if (o1.pinyin.equals(o2.pinyin)) {
          return 0;
        }
        // "@" sorts before everything and "#" after everything; for example "zhang", "#", "li",
        // "@" become "@", "li", "zhang", "#". Other entries compare case-insensitively.
        if ((o1.pinyin.equals("@")) || (o2.pinyin.equals("#"))) {
          return -1;
        }
        if ((o1.pinyin.equals("#")) || (o2.pinyin.equals("@"))) {
          return 1;
        }
        return o1.pinyin.toUpperCase().compareTo(o2.pinyin.toUpperCase());
      }
    });
    ArrayList<ContactItem> models = new ArrayList<>();
    for (ContactItem item : items) {
      // Every pinyin must be non-empty, because substring(0, 1) throws on an empty string.
      String letter = item.pinyin.substring(0, 1).toUpperCase();
      models.add(item);
    }
    // addAll appends, so callers clear the adapter first, as setModels does.
    mContactRecycleView.getAdapter().addAll(models);
  }

  public void setHeaderView(View headerView) {
    mContactRecycleView.setHeaderView(headerView);
  }

  public void setFooterView(View footerView) {
    mContactRecycleView.setFooterView(footerView);
  }

  public WaContactRecycleView getContactRecycleView() {
    return mContactRecycleView;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    ViewUtils.measureExactly(mContactRecycleView, width, height);
    ViewUtils.measureExactly(mSidebarView, mSidebarWidth, height - mSidebarPadding);
    // The banner is 42dp narrower on each side and 200dp tall: on a 360dp-wide view it is 276dp
    // wide.
    ViewUtils.measureExactly(mSelectHintView,width - ViewUtils.dpToPx(42)*2,ViewUtils.dpToPx(200));
    this.setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    ViewUtils.layoutView(mContactRecycleView, 0, 0);
    //A~Z导航
    ViewUtils.layoutView(mSidebarView, getMeasuredWidth() - mSidebarView.getMeasuredWidth(), mSidebarPadding);
    //没有资料提示
    int bottomPadding = ViewUtils.dpToPx(146);
    // The banner's bottom edge sits 146dp above the bottom of this view.
    ViewUtils.layoutCenterHorizontal(mSelectHintView,this,getMeasuredHeight() - mSelectHintView.getMeasuredHeight() - bottomPadding);
  }

  public void setSidebarPadding(int padding) {
    mSidebarPadding = padding;
  }


}
