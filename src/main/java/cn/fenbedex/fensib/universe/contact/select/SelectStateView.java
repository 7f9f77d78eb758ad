package cn.fenbedex.fensib.universe.contact.select;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A round check box drawn on a Canvas. setChecked only changes the look; toggle() also tells the
 * listener. When selection is disabled the box shows grey and toggle() does nothing.
 */
public class SelectStateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path checkPath = new Path();
    private boolean checked;
    private boolean enabledSelect = true;
    private float fill;   // 0 = empty ring, 1 = filled with the tick
    private ValueAnimator animator;
    private OnSelectChangedListener listener;

    public SelectStateView(Context context) {
        super(context);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    public void setIsEnabledSelect(boolean enabled) {
        enabledSelect = enabled;
        invalidate();
    }

    /**
     * With animate the fill grows or shrinks over 150 ms, otherwise it jumps.
     */
    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (!animate) {
            fill = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(fill, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fill = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void toggle() {
        if (!enabledSelect) {
            return;
        }
        setChecked(!checked, true);
        if (listener != null) {
            listener.onSelectChanged(checked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = Math.max(1f, size / 12f);
        float radius = size / 2f - stroke;

        if (!enabledSelect) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFDDDDDD);
            canvas.drawCircle(cx, cy, radius, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFCCCCCC);
        canvas.drawCircle(cx, cy, radius, paint);
        if (fill <= 0f) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFD500);
        canvas.drawCircle(cx, cy, radius * fill, paint);

        checkPath.reset();
        checkPath.moveTo(cx - radius * 0.45f, cy);
        checkPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
        checkPath.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke * 1.5f);
        paint.setColor(0xFF333333);
        paint.setAlpha((int) (255 * fill));
        canvas.drawPath(checkPath, paint);
    }
}
