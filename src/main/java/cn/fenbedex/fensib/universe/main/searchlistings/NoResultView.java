/*
 * Placeholder for an empty search: a grey 14sp message centred in a box that takes the full given
 * width and a fixed height of 178dp.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.ViewUtils;

public class NoResultView extends FrameLayout {

    private TextView emptyText;

    private int height = ViewUtils.dpToPx(178);

    public NoResultView(@NonNull Context context) {
        super(context);

        emptyText = new TextView(context);
        emptyText.setTextColor(0xff999999);
        emptyText.setTextSize(14);
        emptyText.setText("未搜到相关指定词");

        addView(emptyText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Both specs are 0 (UNSPECIFIED), so the text takes its natural size. The parent's height
        // spec is ignored in favour of the fixed height.
        emptyText.measure(0, 0);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutCenter(emptyText, this);
    }
}
