/*
 * Draws a one-line credit: a white "powered by" label, a 16 dp square logo and a yellow label, 4
 * dp apart. onMeasure sizes the labels to their text and keeps whatever size the parent gives.
 * onLayout centres the three as a group horizontally and each one vertically.
 */
package cn.fenbedex.fensib.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.R;

import unnamed.ViewUtils;

public class PoweredByView extends FrameLayout {

    private TextView prefixLabel;
    private ImageView logoView;
    private TextView brandLabel;

    private int logoSize = ViewUtils.dpToPx(16);
    private int spacing = ViewUtils.dpToPx(4);

    public PoweredByView(@NonNull Context context) {
        super(context);

        prefixLabel = new TextView(context);
        prefixLabel.setTextColor(0xFFFFFFFF);
        prefixLabel.setText("powered by");
        prefixLabel.setTextSize(12);
        this.addView(prefixLabel);

        logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.icon_start_corp);
        this.addView(logoView);

        brandLabel = new TextView(context);
        brandLabel.setTextColor(0xFFFFD500);
        brandLabel.setText("星海数据");
        brandLabel.setTextSize(12);
        this.addView(brandLabel);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A spec of 0 is UNSPECIFIED, so each label takes its natural text size.
        prefixLabel.measure(0, 0);
        ViewUtils.measureSquare(logoView, logoSize);
        brandLabel.measure(0, 0);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Splits the width left over after the three children and two gaps equally on both sides.
        // For example, 1000 - 200 - 48 - 150 - 2 * 8 = 586 leaves a start x of 293. Content wider
        // than the view gives a negative start.
        int remaining = getMeasuredWidth() - prefixLabel.getMeasuredWidth() - logoView.getMeasuredWidth() - brandLabel.getMeasuredWidth() - 2 * spacing;
        int start = remaining / 2;

        ViewUtils.layoutCenterVertical(prefixLabel, this, start);
        ViewUtils.layoutCenterVertical(logoView, this, prefixLabel.getRight() + spacing);
        ViewUtils.layoutCenterVertical(brandLabel, this, logoView.getRight() + spacing);

    }
}
