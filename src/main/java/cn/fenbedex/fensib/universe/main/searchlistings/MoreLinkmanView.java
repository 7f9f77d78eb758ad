/*
 * Draws one row: a fixed 20dp icon 21dp from the left edge, followed by a text label. The row is
 * as tall as its taller child plus 15dp above and below. The label starts with a fixed text and
 * can be replaced through setMoreText.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class MoreLinkmanView extends FrameLayout {

    private ImageView iconView;
    private TextView moreTextView;

    private int iconInset = ViewUtils.dp(21);
    private int iconSize = ViewUtils.dp(20);
    private int iconGap = ViewUtils.dp(6);
    private int verticalPadding = ViewUtils.dp(15);

    public MoreLinkmanView(@NonNull Context context) {
        super(context);

        iconView = new ImageView(context);
        iconView.setBackgroundResource(R.drawable.wa_main_search_more_linkman_icon);
        addView(iconView);

        moreTextView = new TextView(context);
        moreTextView.setTextSize(17);
        moreTextView.setTextColor(0xff8293a4);
        moreTextView.setText("更多联系人");
        addView(moreTextView);
    }

    public void setMoreText(String text) {
        moreTextView.setText(text);
        // requestLayout is needed because new text can change the label's measured size and so the
        // row's height.
        moreTextView.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExact(iconView, iconSize, iconSize);

        // Width left for the text after the inset, the icon and two gaps. On a 360dp row this is
        // 360 - 21 - 20 - 12 = 307dp.
        int textWidth = w - iconInset - iconView.getMeasuredWidth() - iconGap * 2;
        moreTextView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), 0);

        // With text taller than the 20dp icon, the row is the text height plus 30dp.
        int h = Math.max(iconView.getMeasuredHeight(), moreTextView.getMeasuredHeight()) + verticalPadding * 2;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        ViewUtils.layoutCenterVertical(iconView, this, iconInset);
        // The label starts one gap right of the icon's right edge, so the icon has to be laid out
        // first.
        ViewUtils.layoutCenterVertical(moreTextView, this, iconView.getRight() + iconGap);
    }
}
