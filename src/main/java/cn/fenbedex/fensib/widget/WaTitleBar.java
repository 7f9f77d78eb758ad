package cn.fenbedex.fensib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

/**
 * The page title bar with a shadow strip under it. The view is as high as the bar plus the shadow
 * (getTitleBarHeight); getShadowHeight is the strip alone.
 */
public class WaTitleBar extends unnamed.TitleBar {

    private final Paint barPaint = new Paint();
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x22000000, 0x00000000});

    public WaTitleBar(Context context) {
        super(context);
        barPaint.setColor(Color.WHITE);
        // The bar is painted in dispatchDraw so the shadow strip stays see-through.
        setBackground(null);
    }

    public int getTitleBarHeight() {
        return getFullHeight();
    }

    public int getShadowHeight() {
        return dp(3);
    }

    @Override
    protected int getFullHeight() {
        return getBarHeight() + getShadowHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int bar = getHeight() - getShadowHeight();
        canvas.drawRect(0, 0, getWidth(), bar, barPaint);
        shadow.setBounds(0, bar, getWidth(), getHeight());
        shadow.draw(canvas);
        super.dispatchDraw(canvas);
    }
}
