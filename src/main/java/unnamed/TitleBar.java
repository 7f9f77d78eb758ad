package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.fensib.AppRouter;

/**
 * Page title bar, 48dp high: a back arrow on the left that goes back, the title centred, and an
 * optional view on the right. The other title bar classes are this one under other names.
 */
public class TitleBar extends ViewGroup {

    private final TextView backView;
    private final TextView titleView;
    private View rightView;
    private int rightWidth;
    private int rightHeight;

    public TitleBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        backView = new TextView(context);
        backView.setText("‹");
        backView.setTextSize(30);
        backView.setTextColor(0xff333333);
        backView.setGravity(Gravity.CENTER);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.getInstance().goBack();
            }
        });
        addView(backView);

        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(0xff333333);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Puts a view of w x h pixels at the right end, replacing an earlier one. */
    public void addRightView(View view, int w, int h) {
        if (rightView != null) {
            removeView(rightView);
        }
        rightView = view;
        rightWidth = w;
        rightHeight = h;
        addView(view);
    }

    /** Height of the bar itself, without anything drawn below it. */
    protected int getBarHeight() {
        return dp(48);
    }

    /** Height measured for the whole view; subclasses add to the bar. */
    protected int getFullHeight() {
        return getBarHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : getFullHeight();
        int bar = Math.min(getBarHeight(), height);
        int side = Math.max(bar, rightView == null ? 0 : rightWidth);
        backView.measure(exactly(bar), exactly(bar));
        titleView.measure(exactly(Math.max(0, width - side * 2)), exactly(bar));
        if (rightView != null) {
            rightView.measure(exactly(rightWidth), exactly(rightHeight));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int bar = backView.getMeasuredHeight();
        backView.layout(0, 0, backView.getMeasuredWidth(), bar);
        int titleLeft = (width - titleView.getMeasuredWidth()) / 2;
        titleView.layout(titleLeft, 0, titleLeft + titleView.getMeasuredWidth(), bar);
        if (rightView != null) {
            int top = (bar - rightHeight) / 2;
            rightView.layout(width - rightWidth, top, width, top + rightHeight);
        }
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    protected int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
