package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * Title bar icon button: the image is drawn at the icon size, centred in the button's area.
 */
public class InviteButton extends ImageView {
    private int iconSize;

    public InviteButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The icon's edge in dp. */
    public void setIconSize(int size) {
        iconSize = ViewUtils.dp(size);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (iconSize <= 0) {
            return;
        }
        // The padding shrinks the drawing area to the icon size, e.g. 14dp on each side of a 48dp
        // button with a 20dp icon.
        int px = Math.max(0, (getMeasuredWidth() - iconSize) / 2);
        int py = Math.max(0, (getMeasuredHeight() - iconSize) / 2);
        if (getPaddingLeft() != px || getPaddingTop() != py) {
            setPadding(px, py, px, py);
        }
    }
}
