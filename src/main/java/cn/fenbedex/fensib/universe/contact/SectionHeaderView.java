/*
 * Draws a 36dp-tall white header with a 10dp yellow bar down its left edge and a single-line,
 * vertically centered title to the right of the bar.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class SectionHeaderView extends FrameLayout {
    private TextView titleView;
    private View barView;

    public SectionHeaderView(@NonNull Context context, String title) {
        super(context);
        setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(0xFF333333);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        barView = new View(context);
        barView.setBackgroundColor(0xFFFFD500);
        addView(barView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at 36dp whatever the parent asks, and the bar spans all of it.
        int h = ViewUtils.dp(36);

        ViewUtils.measure(barView, ViewUtils.dp(10), h);
        // The title gets what is left after the bar and the 12dp gap before it.
        ViewUtils.measure(titleView, w - barView.getMeasuredWidth() - ViewUtils.dp(12), h);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layout(barView, 0, 0);
        // barView.getRight() is 10dp once the bar is laid out on the line above, so the title
        // starts at 22dp. The bar must be laid out first for this read.
        ViewUtils.layout(titleView, barView.getRight() + ViewUtils.dp(12), 0);
    }


}
