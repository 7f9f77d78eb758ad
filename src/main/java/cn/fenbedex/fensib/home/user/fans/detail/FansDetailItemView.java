/*
 * Lays out one list row by hand: a ViewGroup that creates its avatar, title, description, time and
 * dot children once and places them itself. Callers fill it through the setters, which change only
 * content and visibility. onMeasure and onLayout then read those visibilities, so hidden parts
 * take no space. The spacing fields set in initDimensions feed both passes, and onLayout relies on
 * the sizes measured just before it.
 */
package cn.fenbedex.fensib.home.user.fans.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ViewUtils;

/**
 * A row with a round avatar on the left, a title line and a description below it, a red dot on
 * the avatar for new entries and, when showTime is set, the time at the right of the title.
 * Subclasses change the spacing in initDimensions, which runs before any view is built.
 */
public class FansDetailItemView extends ViewGroup {

    protected TextView titleView;
    protected TextView descView;

    /**
     * These are pixel sizes, not dp. initDimensions fills them, and both onMeasure and onLayout
     * read them.
     */
    protected int avatarSize;
    protected int leftPadding;
    protected int rightPadding;
    protected int topPadding;
    protected int avatarGap;
    protected int bottomPadding;
    protected int lineGap;

    private final ImageView avatarView;
    private final TextView timeView;
    private final View newDot;
    private final boolean showTime;

    public FansDetailItemView(Context context, boolean showTime) {
        super(context);
        this.showTime = showTime;
        // This is called from this constructor, so an override runs before the subclass's own
        // field initializers and constructor body. It can rely only on what is already set, such
        // as showTime.
        initDimensions();

        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView);

        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.BLACK);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        descView = new TextView(context);
        descView.setTextSize(14);
        descView.setTextColor(0xff717171);
        descView.setMaxLines(3);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        addView(descView);

        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setTextColor(0xff9b9b9b);
        timeView.setVisibility(GONE);
        addView(timeView);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        newDot = new View(context);
        newDot.setBackground(dot);
        newDot.setVisibility(GONE);
        addView(newDot);
    }

    protected void initDimensions() {
        avatarSize = ViewUtils.dp2px(44);
        leftPadding = ViewUtils.dp2px(16);
        rightPadding = ViewUtils.dp2px(16);
        topPadding = ViewUtils.dp2px(12);
        avatarGap = ViewUtils.dp2px(12);
        bottomPadding = ViewUtils.dp2px(12);
        lineGap = ViewUtils.dp2px(4);
    }

    public void setAvatar(String url) {
        // Clearing first means an empty url leaves no picture from an earlier call. A corner
        // radius of half the size makes the loaded image a circle.
        avatarView.setImageDrawable(null);
        if (!TextUtils.isEmpty(url)) {
            ViewUtils.loadRoundImage(avatarView, url, avatarSize, avatarSize, avatarSize / 2);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * An empty description hides the line.
     */
    public void setDesc(CharSequence desc) {
        descView.setText(desc);
        descView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
    }

    /**
     * Shown as yyyy-MM-dd HH:mm when the row shows times; 0 or less hides it.
     */
    public void setTime(long time) {
        if (showTime && time > 0) {
            // Takes milliseconds since the epoch and formats them in the device's default locale
            // and time zone, with a new formatter on each call.
            timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time)));
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setVisibility(GONE);
        }
    }

    public void setNew(boolean isNew) {
        newDot.setVisibility(isNew ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int textLeft = leftPadding + avatarSize + avatarGap;
        // This spec is used for the time and text heights so the parent doesn't limit them. The
        // row's own height ignores heightMeasureSpec entirely.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        avatarView.measure(MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(avatarSize, MeasureSpec.EXACTLY));
        int dotSize = ViewUtils.dp2px(10);
        newDot.measure(MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dotSize, MeasureSpec.EXACTLY));

        int timeWidth = 0;
        if (timeView.getVisibility() == VISIBLE) {
            timeView.measure(unspecified, unspecified);
            // The gap after the time is reserved too, so the title stops avatarGap short of the
            // time.
            timeWidth = timeView.getMeasuredWidth() + avatarGap;
        }

        // Example at 3 px per dp on a 1080 px row: textLeft is 48+132+36 = 216 and textWidth is
        // 1080-216-48 = 816. A time 200 px wide reserves 236, which leaves the title 580 px, while
        // the description keeps all 816.
        int textWidth = Math.max(0, width - textLeft - rightPadding);
        titleView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, textWidth - timeWidth), MeasureSpec.EXACTLY), unspecified);
        int textHeight = titleView.getMeasuredHeight();
        if (descView.getVisibility() == VISIBLE) {
            descView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), unspecified);
            textHeight += lineGap + descView.getMeasuredHeight();
        }

        // The avatar sets a minimum height, so a one-line title shorter than 44 dp still gives a
        // row of 12+44+12 dp.
        int height = topPadding + Math.max(avatarSize, textHeight) + bottomPadding;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int textLeft = leftPadding + avatarSize + avatarGap;

        ViewUtils.layoutAt(avatarView, leftPadding, topPadding);
        if (newDot.getVisibility() == VISIBLE) {
            // The right edges are aligned, so the dot sits on the avatar's top-right corner,
            // overlapping it.
            ViewUtils.layoutAt(newDot, leftPadding + avatarSize - newDot.getMeasuredWidth(), topPadding);
        }

        ViewUtils.layoutAt(titleView, textLeft, topPadding);
        if (timeView.getVisibility() == VISIBLE) {
            // The time is right-aligned against rightPadding, inside the width the title left free
            // in onMeasure.
            ViewUtils.layoutAt(timeView, getMeasuredWidth() - rightPadding - timeView.getMeasuredWidth(), topPadding);
        }
        if (descView.getVisibility() == VISIBLE) {
            // This reads the title's bottom, so the title must be placed earlier in the same pass.
            // A two-line title pushes the description down.
            ViewUtils.layoutAt(descView, textLeft, titleView.getBottom() + lineGap);
        }
    }
}
