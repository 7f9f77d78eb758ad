/*
 * Shows the full member list as a full-screen page: a title bar on top, a 30dp yellow strip, and a
 * member grid. The three children are stacked by hand in onMeasure and onLayout. setUsers passes
 * the users straight to the grid with the flag true, where the overview panel passes false. The
 * overview panel's more button opens this page.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.widget.WaTitleBar;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class WaMemberDetailPanel extends LinearLayout {
    private WaMemberGridView memberGridView;
    private WaTitleBar titleBar;
    private View divider;
    private int dividerHeight;

    public WaMemberDetailPanel(@NonNull Context context, WaTalkModel model) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        dividerHeight = ViewUtils.dp(30);

        titleBar = new WaTitleBar(getContext());
        titleBar.setTitle("聊天信息");
        addView(titleBar);

        divider = new View(context);
        divider.setBackgroundColor(Color.YELLOW);
        addView(divider);

        memberGridView = new WaMemberGridView(context, model);
        addView(memberGridView);
    }

    public void setUsers(ArrayList<WaUserInfoModel> users) {
        memberGridView.initData(users, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        titleBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(divider, width, dividerHeight);
        // The grid fills whatever height is left. For example, with a height of 1000, a title bar
        // of 100, a shadow of 10 and a divider of 90, the grid gets 1000 - 100 + 10 - 90 = 820.
        ViewUtils.setViewSize(memberGridView, width, height - titleBar.getTitleBarHeight() + titleBar.getShadowHeight() - divider.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutView(titleBar, 0, 0);
        // Each child is placed at the bottom edge of the one above it, so these calls must run in
        // this order.
        ViewUtils.layoutView(divider, 0, titleBar.getMeasuredHeight());
        ViewUtils.layoutView(memberGridView, 0, divider.getBottom());
    }
}
