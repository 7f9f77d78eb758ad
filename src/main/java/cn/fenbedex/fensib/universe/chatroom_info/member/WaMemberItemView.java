/*
 * A recycler cell that shows one member as a rounded avatar above a single-line name. Tapping the
 * avatar or the name opens that member's profile page, unless the fast-click check or the blocked
 * check stops it. onModelChanged reads the avatar field, which is either one URL starting with
 * "http" or a JSON array of URLs. It resolves the URL and loads only the first one. The cell's
 * height is the avatar side plus the name height plus one text padding.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ImageUrlUtils;
import unnamed.StringUtils;
import unnamed.UserProfilePage;
import unnamed.ViewUtils;

public class WaMemberItemView extends WaBaseRecycleItem<WaMemberItemModel> {
    private ImageView mAvatarView;
    private TextView mAvatarName;
    /**
     * The avatar side is 55dp. The name is also measured to exactly this width.
     */
    private int mSize = ViewUtils.dp(55);
    private int mTextPadding = ViewUtils.dp(3);

    public WaMemberItemView(@NonNull Context context) {
        super(context);

        mAvatarView = new ImageView(context);
        mAvatarView.setBackgroundResource(2131232591);
        mAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too quickly after an earlier one are dropped before anything
                // opens.
                if (StringUtils.isFastClick()) {
                    return;
                }
                if(StringUtils.isBlocked(getContext())){
                    return;
                }
                UserProfilePage page = new UserProfilePage(getContext());
                // mModel is read when the tap happens, so a recycled cell opens the user it is
                // bound to now.
                page.setUid(mModel.userInfo.mUserId);
                AppRouter.getInstance().open(page);
            }
        });
        addView(mAvatarView);

        mAvatarName = new TextView(context);
        mAvatarName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mAvatarName.setTextSize(12);
        mAvatarName.setSingleLine();
        mAvatarName.setPadding(0, mTextPadding, 0, mTextPadding);
        mAvatarName.setEllipsize(TextUtils.TruncateAt.END);
        mAvatarName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name forwards its tap to the avatar, so both go through the same fast-click
                // and blocked checks.
                mAvatarView.performClick();
            }
        });
        addView(mAvatarName);
    }

    @Override
    protected void onModelChanged(WaMemberItemModel waMemberItemModel) {
        // If either userInfo or the avatar is null, neither the image nor the name is changed. The
        // cell keeps whatever it showed before.
        if (waMemberItemModel.userInfo != null && waMemberItemModel.userInfo.mAvatar != null) {
            // The avatar is either a single URL or a JSON array of URLs; the first one is shown.
            if (waMemberItemModel.userInfo.mAvatar.startsWith("http")) {
                ViewUtils.loadRoundImage(mAvatarView, ImageUrlUtils.resolve(waMemberItemModel.userInfo.mAvatar), mSize, mSize, 10);
            } else {
                List<String> avatarUrls = new ArrayList<String>();
                try {
                    // A value that is neither an "http" URL nor valid JSON throws here. The list
                    // stays empty, so no image is loaded.
                    JSONArray links = new JSONArray(waMemberItemModel.userInfo.mAvatar);
                    for (int i = 0; i < links.length(); i++) {
                        avatarUrls.add(ImageUrlUtils.resolve(links.optString(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An avatar with no link (e.g. "" for a user who has not set one) leaves the image.
                if (!avatarUrls.isEmpty()) {
                    ViewUtils.loadRoundImage(mAvatarView, avatarUrls.get(0), mSize, mSize,10);
                }
            }
            // The name is set only when the avatar check above passes.
            mAvatarName.setText(waMemberItemModel.userInfo.mNickName);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        ViewUtils.setViewSize(mAvatarView, mSize, mSize);
        // Height spec 0 means UNSPECIFIED, so the name reports its natural one-line height at the
        // fixed 55dp width.
        mAvatarName.measure(MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY), 0);
        setMeasuredDimension(widthSize, mAvatarView.getMeasuredHeight() + mAvatarName.getMeasuredHeight() + mTextPadding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int avatarTop = ViewUtils.dp(5);
        ViewUtils.layoutView(mAvatarView, this, avatarTop);
        // The name's top works out to the measured height minus the name height minus the padding,
        // which equals mSize.
        ViewUtils.layoutView(mAvatarName, this, getMeasuredHeight() - mAvatarName.getMeasuredHeight() - mTextPadding);
    }
}
