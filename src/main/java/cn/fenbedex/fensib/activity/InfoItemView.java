/*
 * A fixed-height row laid out by hand. onMeasure sizes the title to its natural width, gives the
 * value the remaining width at full row height and gives the divider a 1dp line. onLayout then
 * places the title vertically centred at the left padding, the value against the right padding,
 * and the divider along the bottom edge.
 */
package cn.fenbedex.fensib.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * One row of a card page: the title on the left, the value on the right and a divider along the
 * bottom edge.
 */
public class InfoItemView extends FrameLayout {

    /**
     * Pixel sizes, computed once per row.
     */
    private final int itemHeight = ViewUtils.dpToPx(52);
    private final int padding = ViewUtils.dpToPx(16);

    private TextView titleView;
    private TextView valueView;
    private View divider;

    public InfoItemView(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);

        titleView = new TextView(context);
        titleView.setTextColor(0xff424242);
        titleView.setTextSize(16);
        titleView.setSingleLine();
        addView(titleView);

        valueView = new TextView(context);
        valueView.setTextColor(0xff808080);
        valueView.setTextSize(14);
        valueView.setSingleLine();
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(valueView);

        divider = new View(context);
        divider.setBackgroundColor(0xfff1f3f5);
        addView(divider);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * A null value shows an empty row.
     */
    public void setValue(String value) {
        valueView.setText(value == null ? "" : value);
    }

    public String getValueText() {
        return valueView.getText().toString();
    }

    public void hideDivider() {
        divider.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Specs of 0 mean UNSPECIFIED, so the title takes its natural single-line width.
        titleView.measure(0, 0);
        // The value takes what the title leaves, less three paddings.
        int valueWidth = Math.max(0, width - titleView.getMeasuredWidth() - padding * 3);
        ViewUtils.measureExactly(valueView, valueWidth, itemHeight);
        // The divider starts at the left padding and runs to the right edge.
        ViewUtils.measureExactly(divider, width - padding, ViewUtils.dpToPx(1));
        // The height is always itemHeight, whatever the parent's height spec.
        setMeasuredDimension(width, itemHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutView(titleView, padding, (itemHeight - titleView.getMeasuredHeight()) / 2);
        // The value spans the full row height, so its gravity centres the text vertically.
        ViewUtils.layoutView(valueView, getMeasuredWidth() - padding - valueView.getMeasuredWidth(), 0);
        ViewUtils.layoutView(divider, padding, itemHeight - divider.getMeasuredHeight());
    }
}
