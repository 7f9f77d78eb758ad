/*
 * Shows the user's own card block at a fixed 180dp height. It holds a section header, the avatar,
 * the name, the city and company sharing one line, an intro line and a chevron at the right. A
 * 26dp band in the contact screen's background grey runs along the bottom. setModel copies a
 * UserCardModel into the views. onMeasure sizes the texts to the room left by the avatar and
 * chevron. onLayout centers the avatar and chevron between the header and the band and stacks the
 * texts from the avatar's top.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.home.user.AvatarView;

import unnamed.ViewUtils;

public class MyCardView extends FrameLayout {

    private SectionHeaderView myCardHeader;
    private AvatarView avatarView;
    private TextView nameView;
    private TextView cityView;
    private TextView companyView;
    private ImageView chevronView;
    private TextView introView;
    private View divider;

    private int avatarSize;
    private int margin;
    private int chevronSize;


    public MyCardView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        avatarSize = ViewUtils.dp(46);
        chevronSize = ViewUtils.dp(16);
        margin = ViewUtils.dp(16);

        myCardHeader = new SectionHeaderView(context, "我的名片");
        addView(myCardHeader);

        avatarView = new AvatarView(context);
        addView(avatarView);

        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(0xFF333333);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView);

        cityView = new TextView(context);
        cityView.setTextSize(14);
        cityView.setTextColor(0xFF9B9B9B);
        cityView.setSingleLine();
        cityView.setEllipsize(TextUtils.TruncateAt.END);
        addView(cityView);

        companyView = new TextView(context);
        companyView.setTextSize(14);
        companyView.setTextColor(0xFF9B9B9B);
        companyView.setSingleLine();
        companyView.setEllipsize(TextUtils.TruncateAt.END);
        addView(companyView);

        chevronView = new ImageView(context);
        chevronView.setImageResource(R.drawable.widget_about_card_more);
        addView(chevronView);

        introView = new TextView(context);
        introView.setTextSize(14);
        introView.setTextColor(0xFF9B9B9B);
        introView.setSingleLine();
        introView.setEllipsize(TextUtils.TruncateAt.END);
        addView(introView);

        divider = new View(context);
        divider.setBackgroundColor(0xFFF1F3F5);
        addView(divider);
    }

    public void setModel(UserCardModel model) {
        nameView.setText(model.getName());
        // The texts are measured AT_MOST, so new text can change their widths, and the company's
        // position depends on the city's right edge. Each view therefore asks for a new layout.
        nameView.requestLayout();

        avatarView.setAvatar(model.getAvatar(), avatarSize);

        // Only an exactly empty city gets the placeholder text; any other value is shown as given.
        // The company and intro follow the same rule.
        if ("".equals(model.getCity())) {
            cityView.setText("暂无");
        } else {
            cityView.setText(model.getCity());
        }
        cityView.requestLayout();

        if ("".equals(model.getCompany())) {
            companyView.setText("暂无");
        } else {
            companyView.setText(model.getCompany());
        }
        companyView.requestLayout();

        if ("".equals(model.getDesc())) {
            introView.setText("还没有留下简介");
        } else {
            introView.setText(model.getDesc());
        }
        introView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at 180dp whatever the parent offers.
        int h = ViewUtils.dp(180);

        ViewUtils.measure(myCardHeader, w, ViewUtils.dp(36));
        ViewUtils.measureSquare(avatarView, avatarSize);
        // The texts take their natural width up to the space left of the chevron, less a 16dp
        // margin; past it they end in an ellipsis. The company shares the city's line.
        int textWidth = w - margin * 4 - avatarSize - chevronSize;
        nameView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);
        cityView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);
        // The company gets what is left of the city's line after the city's measured width and a
        // 12dp gap, clamped at 0. With a 234dp text width and a 100dp city it gets at most 122dp.
        companyView.measure(MeasureSpec.makeMeasureSpec(
                Math.max(0, textWidth - cityView.getMeasuredWidth() - ViewUtils.dp(12)), MeasureSpec.AT_MOST), 0);

        ViewUtils.measure(chevronView, chevronSize, chevronSize);

        ViewUtils.measure(divider, w, ViewUtils.dp(26));

        // The intro runs exactly from the text column to 16dp short of the right edge, passing
        // under the chevron: w - 48 - 46dp, which is 266dp on a 360dp card.
        introView.measure(
                MeasureSpec.makeMeasureSpec(w - margin * 3 - avatarSize, MeasureSpec.EXACTLY), 0);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int gap = ViewUtils.dp(4);

        ViewUtils.layout(myCardHeader, 0, 0);
        // Uses the header's laid-out height, valid because the header was laid out on the line
        // before. For 180dp: 36 + (180 - 36 - 46 - 26) / 2 = 72dp.
        int avatarTop = myCardHeader.getHeight() + (
                getMeasuredHeight() - myCardHeader.getHeight() - avatarView.getMeasuredHeight() - divider.getMeasuredHeight()) / 2;

        ViewUtils.layout(avatarView, margin, avatarTop);

        int textLeft = avatarView.getRight() + margin;

        // Layout order matters from here: the city reads the name's bottom, the company reads the
        // city's right edge, and the intro reads the city's bottom.
        ViewUtils.layout(nameView, textLeft, avatarView.getTop());

        ViewUtils.layout(cityView, textLeft, nameView.getBottom() + gap);

        ViewUtils.layout(companyView, cityView.getRight() + ViewUtils.dp(12), cityView.getTop());

        // For the chevron: 36 + (180 - 36 - 16 - 26) / 2 = 87dp, so it and the avatar are centered
        // in the same band.
        int chevronTop = myCardHeader.getHeight() + (
                getMeasuredHeight() - myCardHeader.getHeight() - chevronView.getMeasuredHeight() - divider.getMeasuredHeight()) / 2;

        ViewUtils.layout(chevronView, getMeasuredWidth() - chevronView.getMeasuredWidth() - margin, chevronTop);

        ViewUtils.layout(introView, textLeft, cityView.getBottom() + gap);


        ViewUtils.layout(divider, 0, getMeasuredHeight() - divider.getMeasuredHeight());
    }
}
