/*
 * Draws one tappable row: an icon or avatar at the left, a single-line title with an optional
 * subtitle under it, a count badge at the right, and a divider along the bottom under the text.
 * reset() puts the row back to its starting icon and title, with the badge and subtitle hidden.
 * The constructor ends with reset(), so a new row starts in that state. setAvatar, setTitle,
 * setSubTitle and setNumber override parts of the row until the next reset.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.PictureLoader;
import unnamed.StringHelper;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class EntryRowView extends FrameLayout {
    private int iconRes;
    private ImageView avatarView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView badgeView;
    private View divider;

    private int padding;
    /**
     * Kept, like iconRes, so reset() can restore the starting text after setTitle changes it.
     */
    private String title;

    public EntryRowView(@NonNull Context context, int iconRes, String title) {
        this(context, iconRes, title, 0);
    }

    public EntryRowView(@NonNull Context context, int iconRes, String title, int mode) {
        super(context);
        setBackgroundColor(Color.WHITE);
        padding = ViewUtils.dp(16);
        this.iconRes = iconRes;
        this.title = title;

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF2B2B2B);
        titleView.setTextSize(16);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        addView(titleView);

        subTitleView = new TextView(context);
        subTitleView.setTextColor(0xFFAAAAAA);
        subTitleView.setTextSize(14);
        subTitleView.setMaxLines(1);
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        subTitleView.setVisibility(GONE);
        addView(subTitleView);

        badgeView = new TextView(context);
        badgeView.setBackgroundResource(R.drawable.contact_required_friend_badge_bg);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(16);
        badgeView.setGravity(Gravity.CENTER);
        addView(badgeView);

        divider = new View(context);
        divider.setBackgroundColor(ThemeColors.getDividerColor());
        addView(divider);

        reset();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subtitle) {
        subTitleView.setText(subtitle);
        // A null or empty subtitle hides the view, which moves the title back to the vertical
        // center in onLayout.
        if (!StringHelper.isEmpty(subtitle)) {
            subTitleView.setVisibility(VISIBLE);
        } else {
            subTitleView.setVisibility(GONE);
        }
    }

    public void setAvatar(String avatar) {
        // Loads a 40dp image with 6dp rounded corners in place of the icon; reset() loads the icon
        // back.
        ViewUtils.loadRoundedImage(avatarView, avatar, ViewUtils.dp(40), ViewUtils.dp(40), ViewUtils.dp(6));

    }

    public void setNumber(int number) {
        // 0 hides the badge. 1 to 9 use 16sp text and 10 to 99 use 12sp. Anything above 99 shows
        // 99+ at 10sp, so 150 displays as 99+.
        if (number == 0) {
            badgeView.setVisibility(GONE);
        } else {
            badgeView.setVisibility(VISIBLE);
            if (number < 10) {
                badgeView.setTextSize(16);
                badgeView.setText(String.valueOf(number));
            } else if (number >= 10 && number <= 99) {
                badgeView.setTextSize(12);
                badgeView.setText(String.valueOf(number));
            } else if (number > 99) {
                badgeView.setTextSize(10);
                badgeView.setText("99+");
            }
        }
    }

    public void reset() {
        subTitleView.setVisibility(GONE);
        badgeView.setVisibility(GONE);
        PictureLoader.with(getContext()).load(iconRes).into(avatarView);
        titleView.setText(title);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measure(avatarView, ViewUtils.dp(40), ViewUtils.dp(40));
        ViewUtils.measure(badgeView, ViewUtils.dp(20), ViewUtils.dp(20));

        // The badge is measured first, so the title leaves room for it. For w = 360dp: 360 - 40 -
        // 20 - 64 = 236dp.
        int maxWidth = w - avatarView.getMeasuredWidth() - badgeView.getMeasuredWidth() - padding * 4;

        titleView.measure(
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), 0);

        subTitleView.measure(
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), 0);

        // The divider starts at the text's left edge (16 + 40 + 16 = 72dp), and its width of w -
        // 40 - 32dp carries it to the right edge.
        ViewUtils.measure(divider, w - avatarView.getMeasuredWidth() - padding * 2, ViewUtils.dpToPx(0.5f));

        // The subtitle is measured even while GONE, so its height is added either way. The row
        // height does not change when the subtitle appears.
        int h = titleView.getMeasuredHeight() + subTitleView.getMeasuredHeight() + ViewUtils.dp(8) * 2;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int avatarLeft = padding;

        ViewUtils.layoutCenterVertical(avatarView, this, avatarLeft);

        int textLeft = avatarLeft + avatarView.getMeasuredWidth() + padding;


        int titleTop = ViewUtils.dp(8);
        if (subTitleView.getVisibility() == VISIBLE) {
            ViewUtils.layout(titleView, textLeft, titleTop);
        } else {
            // With no subtitle, the title is centered in the full row height.
            ViewUtils.layout(titleView, textLeft, (getMeasuredHeight() - titleView.getMeasuredHeight()) / 2);
        }

        int subTitleTop = titleTop + titleView.getMeasuredHeight();
        ViewUtils.layout(subTitleView, textLeft, subTitleTop);

        ViewUtils.layout(divider, textLeft, getMeasuredHeight() - divider.getMeasuredHeight());

        // The badge is centered vertically and its right edge sits 36dp in from the row's right
        // edge. For a 360dp row its left is 360 - 20 - 16 - 20 = 304dp.
        ViewUtils.layout(badgeView,
                getMeasuredWidth() - badgeView.getMeasuredWidth() - padding - ViewUtils.dp(20),
                (getMeasuredHeight() - badgeView.getMeasuredHeight()) / 2);
    }
}
