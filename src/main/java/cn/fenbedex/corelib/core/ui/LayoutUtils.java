package cn.fenbedex.corelib.core.ui;

import android.content.Context;
import android.view.View;

/**
 * Measuring and placing child views by hand.
 */
public class LayoutUtils {

    /** Measures the view to exactly w x h pixels. */
    public static void measure(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    }

    /** Places the view at x, y with its measured size. */
    public static void layout(View view, int x, int y) {
        view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
