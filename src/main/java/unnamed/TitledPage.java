package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A white page with a TitleBar on top and one content view filling the rest below it. The title
 * bar is the first child; a subclass builds its content and hands it to setContent once, in its
 * constructor. A title bar set GONE leaves the whole page to the content.
 */
public abstract class TitledPage extends FrameLayout {

    protected final TitleBar titleBar;
    private View content;

    /** title may be null, for a page that sets its title later. */
    protected TitledPage(Context context, String title) {
        super(context);
        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(context);
        if (title != null) {
            titleBar.setTitle(title);
        }
        addView(titleBar);
    }

    /** Adds the view that fills the page below the title bar. */
    protected void setContent(View content) {
        this.content = content;
        addView(content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int titleHeight = 0;
        if (titleBar.getVisibility() != GONE) {
            // A height spec of 0 is UNSPECIFIED: the title bar takes its own height.
            titleBar.measure(widthMeasureSpec, 0);
            titleHeight = titleBar.getMeasuredHeight();
        }
        ViewUtils.measureExact(content, width, height - titleHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int contentTop = 0;
        if (titleBar.getVisibility() != GONE) {
            ViewUtils.layoutAt(titleBar, 0, 0);
            contentTop = titleBar.getMeasuredHeight();
        }
        ViewUtils.layoutAt(content, 0, contentTop);
    }
}
