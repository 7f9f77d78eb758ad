/*
 * A compact variant of the fans detail item row. It passes true to the parent constructor, sets
 * the title and description text sizes to 15 and 14, and overrides initDimensions with its own
 * avatar size, paddings and gaps, each converted from dp.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.fenbedex.fensib.home.user.fans.detail.FansDetailItemView;

import unnamed.ViewUtils;

public class GroupNotificationInfoView extends FansDetailItemView {
    public GroupNotificationInfoView(@NonNull Context context) {
        super(context, true);
        titleView.setTextSize(15);
        descView.setTextSize(14);
    }

    @Override
    protected void initDimensions() {
        avatarSize = ViewUtils.dp2px(50);
        leftPadding = ViewUtils.dp2px(10);
        rightPadding = ViewUtils.dp2px(10);
        topPadding = ViewUtils.dp2px(10);
        avatarGap = ViewUtils.dp2px(8);
        bottomPadding = ViewUtils.dp2px(10);
        lineGap = ViewUtils.dp2px(6);
    }
}
