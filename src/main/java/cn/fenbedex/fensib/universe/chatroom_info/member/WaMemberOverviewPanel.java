/*
 * Shows a compact member grid for the chat info page. When 18 or more users are passed in, a more
 * button is placed under the grid. That button opens a WaMemberDetailPanel with the same list. The
 * panel's height wraps the grid, plus the button when it is shown. The panel ignores the height it
 * is offered.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

import java.util.ArrayList;

import unnamed.MoreButtonView;
import unnamed.ViewUtils;
import unnamed.StringUtils;

public class WaMemberOverviewPanel extends FrameLayout {

    private WaMemberGridView memberGridView;
    private WaTalkModel talkModel;
    private MoreButtonView moreButton;
    /**
     * Measure and layout check this flag, because the button is a child only after setUsers has
     * added it.
     */
    private boolean hasMoreButton = false;

    public WaMemberOverviewPanel(@NonNull Context context, WaTalkModel model) {
        super(context);
        talkModel = model;
        setBackgroundColor(Color.WHITE);
        memberGridView = new WaMemberGridView(context, model);
        addView(memberGridView);
        // The button is created up front but is not attached here.
        moreButton = new MoreButtonView(context);
    }

    public void setUsers(final ArrayList<WaUserInfoModel> users) {
        memberGridView.initData(users, false);
        // With 18 or more members a button opens the full member list.
        if (users.size() >= 18) {
            hasMoreButton = true;
            addView(moreButton);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isFastClick()) {
                        return;
                    }
                    WaMemberDetailPanel panel = new WaMemberDetailPanel(getContext(), talkModel);
                    // The detail panel receives the same list object this method was given.
                    panel.setUsers(users);
                    AppRouter.getInstance().open(panel);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The grid gets the exact width and an unspecified height, so it reports the full height
        // of its content.
        memberGridView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
        int height = 0;
        height += memberGridView.getMeasuredHeight();
        if (hasMoreButton) {
            moreButton.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
            height += moreButton.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutView(memberGridView, 0, 0);
        if (hasMoreButton) {
            ViewUtils.layoutView(moreButton, 0, memberGridView.getBottom());
        }
    }
}
