/*
 * Shows one user row in a recycler list: a 48dp avatar, the nickname and, after addDesView, a
 * second gray line. onModelChanged fills the name and avatar from the bound model, and a tap opens
 * that user's profile page. The row's height comes from the avatar alone, and the text block is
 * centred vertically beside it.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.ImageLoader;
import unnamed.SafeClickListener;
import unnamed.UserProfilePage;
import unnamed.ViewUtils;

public class WaMainSearchListLinkmanItemView extends WaBaseRecycleItem<WaUserInfoModel> {

    private int mImgPadding;
    private int mImgLeftPadding;
    private int mTitlePadding;
    private TextView mName;
    private TextView mDes;
    private int mImgSize;
    private int mDesPadding;
    private View mLine;
    private ImageView mIcon;

    public WaMainSearchListLinkmanItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        mImgPadding = ViewUtils.dp(8);
        mImgLeftPadding = ViewUtils.dp(14);
        mTitlePadding = ViewUtils.dp(21);
        mImgSize = ViewUtils.dp(48);
        mDesPadding = ViewUtils.dp(3);

        mIcon = new ImageView(context);
        addView(mIcon);

        mName = new TextView(context);
        mName.setTextSize(17f);
        mName.setTextColor(0xff333333);
        addView(mName);

        mLine = new View(context);
        mLine.setBackgroundColor(0xffeaeaea);
        addView(mLine);

        setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A tap before any model is bound does nothing.
                if (mModel == null) {
                    return;
                }
                UserProfilePage page = new UserProfilePage(getContext());
                page.setUid(mModel.getUserId());
                AppRouter.getInstance().open(page);
            }
        });
    }

    @Override
    protected void onModelChanged(WaUserInfoModel model) {
        setLinkManData(model.mNickName,model.mAvatar);
    }

    public void setLinkManData(String name,String icon) {
        mName.setText(name);
        // The avatar loads at mImgSize, the same 48dp the icon is measured at.
        ImageLoader.load(mIcon,icon,mImgSize);
    }

    public void addDesView(String des) {
        // Each call adds a new view, but only the one from the latest call is kept in mDes, and
        // only mDes is measured and placed.
        mDes = new TextView(getContext());
        mDes.setText("昵称："+des);
        mDes.setTextColor(0xff999999);
        mDes.setTextSize(13);
        addView(mDes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExact(mIcon,mImgSize,mImgSize);

        // On a 360dp row the text gets 360 - 48 - 14 - 42 = 256dp.
        int textWidth = w - mIcon.getMeasuredWidth() - mImgLeftPadding - mTitlePadding * 2;
        mName.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);
        if(mDes != null) {
            mDes.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);
        }
        ViewUtils.measureExact(mLine,w,ViewUtils.dp(0.5f));

        // Height is 48dp + 16dp + the 0.5dp line, whatever the text height.
        setMeasuredDimension(w, mIcon.getMeasuredHeight() + mImgPadding * 2 + mLine.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int x = mImgLeftPadding;
        int y = mImgPadding;

        ViewUtils.layoutAt(mIcon, x, y);

        x = x + mIcon.getMeasuredWidth() + mTitlePadding;
        if(mDes != null) {
            // Centres name, gap and description as one block. With a 64dp row and 20dp + 3dp +
            // 16dp of text, y = (64 - 39) / 2 = 12dp after integer division.
            y = (getMeasuredHeight() - mName.getMeasuredHeight() - mDes.getMeasuredHeight() - mDesPadding) / 2;
        } else {
            y = (getMeasuredHeight() - mName.getMeasuredHeight()) / 2;
        }
        ViewUtils.layoutAt(mName, x, y);

        if(mDes != null) {
            y = y + mName.getMeasuredHeight() + mDesPadding;
            ViewUtils.layoutAt(mDes,x,y);
        }

        y = getMeasuredHeight() - mLine.getMeasuredHeight();
        // The bottom line starts at the text column's x rather than at the left edge.
        ViewUtils.layoutAt(mLine,x,y);
    }
}
