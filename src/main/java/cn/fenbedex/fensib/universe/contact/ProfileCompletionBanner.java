/*
 * Draws a fixed-size prompt card with three parts stacked and centred: an icon, a white line of
 * text asking the user to complete the profile, and an action button with yellow text. Measuring
 * gives every part a fixed size, and layout centres the stack vertically with equal gaps between
 * the parts.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class ProfileCompletionBanner extends FrameLayout {

    private TextView messageText;
    private TextView actionButton;
    private ImageView iconView;
    private int iconSize;
    private int spacing;

    public ProfileCompletionBanner(@NonNull Context context) {
        super(context);

        this.setBackgroundResource(R.drawable.contact_user_profile_banner_bg);

        iconSize = ViewUtils.dpToPx(40);
        spacing = ViewUtils.dpToPx(20);

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.contact_user_profile_banner_icon);
        this.addView(iconView);

        messageText = new TextView(context);
        messageText.setText("完善个人信息，查看更多增长同行的名片");
        messageText.setTextSize(14);
        messageText.setTextColor(0xffffffff);
        this.addView(messageText);

        actionButton = new TextView(context);
        actionButton.setText("去完善");
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setTextSize(16);
        actionButton.setTextColor(0xffffd500);
        actionButton.setBackgroundResource(R.drawable.contact_user_profile_action_bg);
        this.addView(actionButton);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card is fixed at 280 by 200 dp, whatever the parent's specs ask for.
        int width = ViewUtils.dpToPx(280);
        int height = ViewUtils.dpToPx(200);

        ViewUtils.measureSquare(this.iconView, iconSize);

        // Zero specs are UNSPECIFIED, so the text takes its natural size.
        this.messageText.measure(0, 0);

        final int buttonSideMargin = ViewUtils.dpToPx(32);
        // The button spans the card width minus 32 dp on each side, which is 216 dp, and is 36 dp
        // high.
        ViewUtils.measureExactly(actionButton, width - buttonSideMargin * 2, ViewUtils.dpToPx(36));

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The leftover height is split equally above and below the stack. With a 20 dp text line,
        // for example: (200 - 40 - 20 - 36 - 2 * 20) / 2 = 32 dp.
        final int vPadding = (this.getMeasuredHeight() - iconView.getMeasuredHeight() -
                messageText.getMeasuredHeight() - actionButton.getMeasuredHeight() - spacing * 2) / 2;

        ViewUtils.layoutCenterHorizontal(iconView, this, vPadding);
        ViewUtils.layoutCenterHorizontal(messageText, this, iconView.getBottom() + spacing);
        ViewUtils.layoutCenterHorizontal(actionButton, this, messageText.getBottom() + spacing);
    }

}
