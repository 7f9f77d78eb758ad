/*
 * Helpers for views that are measured and placed by hand: dp-to-pixel conversion, colour lookup,
 * measuring, positioning relative to a parent, rounded backgrounds and rounded image loading.
 * Every dp overload casts to float and ends in dp(float), every measure overload ends in
 * LayoutUtils.measure, and every layout overload ends in LayoutUtils.layout. The centring helpers
 * read measured sizes, so the views must be measured before they are placed.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenbedex.corelib.core.ui.LayoutUtils;
import cn.fenbedex.fensib.WaApplication;

/**
 * Sizes, measuring, placing, colours and rounded pictures for views laid out by hand. The many
 * names of one helper all forward to one body. Sizes use the app's display metrics.
 */
public class ViewUtils {

    /**
     * Falls back to the system resources while the app context is still null, so conversions work
     * before the application is set up, though with the system density.
     */
    private static Resources resources() {
        Context ctx = WaApplication.sAppContext;
        return ctx != null ? ctx.getResources() : Resources.getSystem();
    }

    // ---- dp to pixels ----

    public static int dp(float dp) {
        // Rounds to the nearest pixel: at density 3, dp(80) gives 240 and dp(0.5f) gives
        // round(1.5) = 2.
        return Math.round(dp * resources().getDisplayMetrics().density);
    }

    public static int dp(int dp) {
        // The cast is needed: without it, dp(int) would call itself and recurse without end.
        return dp((float) dp);
    }

    public static int dpToPx(int dp) {
        return dp((float) dp);
    }

    public static int dpToPx(float dp) {
        return dp(dp);
    }

    public static int floatDpToPx(float dp) {
        return dp(dp);
    }

    public static int dip(int dp) {
        return dp((float) dp);
    }

    public static int dip2px(int dp) {
        return dp((float) dp);
    }

    public static int dp2px(int dp) {
        return dp((float) dp);
    }

    public static int scale(int dp) {
        return dp((float) dp);
    }

    public static int scalePx(int dp) {
        return dp((float) dp);
    }

    public static int scaledDp(int dp) {
        return dp((float) dp);
    }

    public static int scaledPx(int dp) {
        return dp((float) dp);
    }

    // ---- resources and bars ----

    public static int getColor(int resId) {
        // Passing a null theme resolves the colour without theme attributes; this overload of
        // getColor exists from API 23 on.
        return resources().getColor(resId, null);
    }

    public static int getStatusBarHeight() {
        // A fixed 24 dp (72 px at density 3), not read from the window.
        return dp(24);
    }

    public static int getTitleBarHeight() {
        // A fixed 48 dp, 144 px at density 3.
        return dp(48);
    }

    // ---- measuring (exact sizes) ----

    public static void measure(View view, int w, int h) {
        LayoutUtils.measure(view, w, h);
    }

    public static void measureExact(View view, int w, int h) {
        LayoutUtils.measure(view, w, h);
    }

    public static void measureExactly(View view, int w, int h) {
        LayoutUtils.measure(view, w, h);
    }

    public static void setViewSize(View view, int w, int h) {
        LayoutUtils.measure(view, w, h);
    }

    public static void measureSquare(View view, int size) {
        // Passes one size for both sides, so the view is measured square.
        LayoutUtils.measure(view, size, size);
    }

    public static void setSquareSize(View view, int size) {
        LayoutUtils.measure(view, size, size);
    }

    /** Exact width; the view picks its own height. */
    public static void measureWidth(View view, int w) {
        // Size 0 with UNSPECIFIED puts no limit on the height, so getMeasuredHeight afterwards
        // gives the view's own preferred height.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    // ---- placing ----

    public static void layout(View view, int x, int y) {
        LayoutUtils.layout(view, x, y);
    }

    public static void layoutAt(View view, int x, int y) {
        LayoutUtils.layout(view, x, y);
    }

    public static void layoutView(View view, int x, int y) {
        LayoutUtils.layout(view, x, y);
    }

    /** Centred horizontally in the parent, top at y. */
    public static void layoutView(View view, ViewGroup parent, int y) {
        layoutCenterHorizontal(view, parent, y);
    }

    public static void layoutCenterHorizontal(View view, ViewGroup parent, int y) {
        // Integer division rounds the offset down: a 241 px view in a 1080 px parent gets x = 419.
        // A view wider than its parent gets a negative x and extends past both edges.
        LayoutUtils.layout(view, (parent.getMeasuredWidth() - view.getMeasuredWidth()) / 2, y);
    }

    public static void layoutCenterVertical(View view, ViewGroup parent, int x) {
        // Same rule on the vertical axis; both sizes come from the last measure, so an unmeasured
        // view or parent counts as 0.
        LayoutUtils.layout(view, x, (parent.getMeasuredHeight() - view.getMeasuredHeight()) / 2);
    }

    public static void layoutCenter(View view, ViewGroup parent) {
        // Combines both centrings: a 240 x 240 view in a 1080 x 1920 parent lands at (420, 840).
        LayoutUtils.layout(view, (parent.getMeasuredWidth() - view.getMeasuredWidth()) / 2,
                (parent.getMeasuredHeight() - view.getMeasuredHeight()) / 2);
    }

    // ---- backgrounds and pictures ----

    public static void setRoundBackground(View view, int color, int radius) {
        // The radius is in pixels, and setBackground replaces whatever background the view already
        // had.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    public static void setRoundedBackground(View view, int color, int radius) {
        setRoundBackground(view, color, radius);
    }

    /** Loads the picture at url into the view, cropped to w x h with rounded corners. */
    public static void loadRoundImage(ImageView view, String url, int w, int h, int radius) {
        ImageLoader.with(view.getContext()).load(url)
                .apply(new ImageOptions().transform(new RoundTransform(w, h, radius))).into(view);
    }

    public static void loadRoundedImage(ImageView view, String url, int w, int h, int radius) {
        loadRoundImage(view, url, w, h, radius);
    }
}
