/*
 * Renders one GroupNotificationItemModel in a single GroupNotificationInfoView that fills the
 * row's width, and routes taps. onModelChanged turns the model into avatar, title, description,
 * time and the new dot. onMeasure sizes the row to the info view's height. The click listener
 * pushes the post detail when legoId is set, opens the profile for a non-zero uid, and otherwise
 * does nothing.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import unnamed.SafeClickListener;
import unnamed.UserProfilePage;
import unnamed.ViewUtils;

/**
 * One notification row: the name with the action text (or the comment prefix), the comment and the
 * summary, the time and a dot when new. A tap opens the post, or the user's profile when the row
 * has no post.
 */
public class WaGroupNotificationRecycleItemView extends WaBaseRecycleItem<GroupNotificationItemModel> {

    private final GroupNotificationInfoView infoView;

    public WaGroupNotificationRecycleItemView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        infoView = new GroupNotificationInfoView(context);
        addView(infoView);

        setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Reads the current model at tap time, so a recycled row opens what it shows now.
                GroupNotificationItemModel model = mModel;
                if (model == null) {
                    return;
                }
                // The post comes first: a row with both a post and a uid opens the post.
                if (model.legoId != 0) {
                    AppRouter.getInstance().pushView(new GroupNotificationDetailView(getContext(), model.legoId, true));
                } else if (model.uid != 0) {
                    UserProfilePage page = new UserProfilePage(getContext());
                    page.setUid(model.uid);
                    AppRouter.getInstance().open(page);
                }
            }
        });
    }

    @Override
    protected void onModelChanged(GroupNotificationItemModel model) {
        infoView.setAvatar(model.avatar);

        String name = model.name == null ? "" : model.name;
        // A non-null prefix wins even when it is empty. Example: name "Ann", prefix null and
        // action "liked" give "Ann liked"; prefix "" gives just "Ann".
        String action = model.commentPrefix != null ? model.commentPrefix : model.actionText;
        infoView.setTitle(TextUtils.isEmpty(action) ? name : name + " " + action);

        // Joins comment and summary with a newline only when both are non-empty; either one alone
        // is shown without it.
        StringBuilder desc = new StringBuilder();
        if (!TextUtils.isEmpty(model.comment)) {
            desc.append(model.comment);
        }
        if (!TextUtils.isEmpty(model.summary)) {
            if (desc.length() > 0) {
                desc.append('\n');
            }
            desc.append(model.summary);
        }
        infoView.setDesc(desc.toString());

        infoView.setTime(model.time);
        infoView.setNew(model.isNew);
        // New text can change the row's height, so layout is requested again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is forced to the row's own, and the height is left free so the info view
        // reports its natural height, which the row then takes.
        infoView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, infoView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Puts the info view at the row's top-left corner.
        ViewUtils.layoutAt(infoView, 0, 0);
    }
}
