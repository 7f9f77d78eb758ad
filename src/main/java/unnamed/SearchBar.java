/*
 * The bar is white and holds three children. onMeasure sizes each one exactly from the width and
 * fixed dp values, ignoring the height spec. onLayout then places them at fixed offsets, the text
 * field last because its position depends on the glyph.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Search input bar: a rounded grey field with a search glyph and a one-line EditText whose
 * keyboard action is "search". It is always 56dp high, whatever height its parent asks for.
 */
public class SearchBar extends ViewGroup {

    private final int barHeight = ViewUtils.dp(56);
    private final int margin = ViewUtils.dp(12);
    private final int glyphSize = ViewUtils.dp(16);

    private View fieldBackground;
    private SearchGlyph glyph;
    private EditText editText;

    public SearchBar(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        // A focus request on the bar goes on to the text field.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        fieldBackground = new View(context);
        ViewUtils.setRoundBackground(fieldBackground, 0xfff1f3f5, ViewUtils.dp(4));
        addView(fieldBackground);

        glyph = new SearchGlyph(context);
        addView(glyph);

        editText = new EditText(context);
        // Dropping the EditText's own background and padding lets the rounded grey field show
        // through behind it.
        editText.setBackgroundDrawable(null);
        editText.setPadding(0, 0, 0, 0);
        editText.setTextSize(15);
        editText.setTextColor(0xff383838);
        editText.setHint("搜索指定内容");
        editText.setHintTextColor(0xffb6b6b6);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText);
    }

    public EditText getEditTextView() {
        return editText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 56 - 2*12 + 8 gives a 40dp field.
        int fieldHeight = barHeight - margin * 2 + ViewUtils.dp(8);
        ViewUtils.measureExact(fieldBackground, width - margin * 2, fieldHeight);
        ViewUtils.measureExact(glyph, glyphSize, glyphSize);
        // The text takes the width minus 72dp. It starts at 48dp, so it ends at width - 24dp, 12dp
        // inside the field's right edge (the field ends at width - 12dp).
        ViewUtils.measureExact(editText, width - margin * 4 - glyphSize - ViewUtils.dp(8), fieldHeight);
        setMeasuredDimension(width, barHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // (56 - 40) / 2 = 8dp from the top.
        int top = (barHeight - fieldBackground.getMeasuredHeight()) / 2;
        ViewUtils.layoutAt(fieldBackground, margin, top);
        // The glyph sits 12dp inside the field and is centred vertically at (56 - 16) / 2 = 20dp.
        ViewUtils.layoutAt(glyph, margin * 2, (barHeight - glyphSize) / 2);
        // glyph.getRight() is only valid once the glyph is laid out, so this line must stay after
        // the glyph's layout.
        ViewUtils.layoutAt(editText, glyph.getRight() + ViewUtils.dp(8), top);
    }

    /**
     * A magnifier: a ring with a short handle to the lower right.
     */
    private static class SearchGlyph extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SearchGlyph(Context context) {
            super(context);
            paint.setColor(0xff9b9b9b);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ViewUtils.dp(2));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The glyph is measured square, so the width serves for both axes. At 16dp the ring's
            // centre is about 6.7dp and its radius about 5.1dp.
            float size = getWidth();
            float radius = size * 0.32f;
            float centre = size * 0.42f;
            canvas.drawCircle(centre, centre, radius, paint);
            // 0.7 times the radius along both axes lands close to the ring at 45 degrees, so the
            // handle starts about where the ring ends.
            float start = centre + radius * 0.7f;
            canvas.drawLine(start, start, size * 0.95f, size * 0.95f, paint);
        }
    }
}
