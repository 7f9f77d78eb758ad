/*
 * Draws a fixed column of 28 labels in equal cells and maps touch height to a cell. onTouchEvent
 * stores the touched cell, informs the listener only when it changes, and invalidates so onDraw
 * highlights it; lifting or cancelling clears the highlight without a callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar: "↑", A to Z and "#", one equal cell each. Touching or sliding over a cell
 * reports its letter once per change.
 */
public class LetterSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no cell is touched and nothing is highlighted.
     */
    private int touchedIndex = -1;

    public LetterSideBar(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells split the current height evenly, so they resize with the view.
        float cellHeight = getHeight() / (float) LETTERS.length;
        // Text takes 80% of a cell but never more than 12dp, so a tall bar does not get oversized
        // letters.
        paint.setTextSize(Math.min(cellHeight * 0.8f, ViewUtils.dp(12)));
        for (int i = 0; i < LETTERS.length; i++) {
            // The touched cell is drawn in a highlight colour and bold, all others in grey.
            paint.setColor(i == touchedIndex ? 0xFFFFA000 : 0xFF666666);
            paint.setFakeBoldText(i == touchedIndex);
            // Baseline placed so the text is vertically centred in its cell.
            float baseline = cellHeight * i + (cellHeight - paint.descent() - paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Ending the touch reports nothing to the listener; it only clears the highlight.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            invalidate();
            return true;
        }
        // Maps the touch to a cell: on a 560px bar each cell is 20px, so y = 45 gives 45 / 560 ×
        // 28 = 2.25, truncated to 2, which is "B".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamping keeps a finger sliding above or below the bar on the first or last cell instead
        // of going out of range.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        // Returning true for every event keeps the move events coming to this view during a slide.
        return true;
    }
}
