/*
 * Draws a divider in a 1px gap that getItemOffsets reserves above each qualifying row; hasDivider
 * decides for both, so the reserved gap and the drawn line always match. Rows are children that
 * are WaBaseRecycleItem, which leaves out headers and footers.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;

/**
 * A 1px line above each data row of a list (header and footer excluded), the first row only when
 * setDrawFirstDivider(true).
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    /**
     * True by default, so the first data row also gets a line unless this is switched off.
     */
    private boolean drawFirstDivider = true;

    public ItemDividerDecoration(Context context) {
        paint.setColor(ThemeColors.getDividerColor());
    }

    public void setDrawFirstDivider(boolean draw) {
        drawFirstDivider = draw;
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        if (!(child instanceof WaBaseRecycleItem)) {
            return false;
        }
        // A child being removed or animated out can report NO_POSITION; it gets neither gap nor
        // line.
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // Headers come first in the adapter, so the header count is the position of the first data
        // row: with 2 headers, positions 0 and 1 are headers and the row at 2 is skipped only when
        // drawFirstDivider is false.
        int first = parent.getAdapter() instanceof WaRecycleAdapter
                ? ((WaRecycleAdapter) parent.getAdapter()).getHeaderSize() : 0;
        return drawFirstDivider || position > first;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The 1px top offset makes room for the line instead of drawing over the row.
        outRect.set(0, hasDivider(view, parent) ? 1 : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // Adding translationY keeps the line attached to a row while it is animated.
                float top = child.getTop() + child.getTranslationY();
                // Fills the pixel just above the row, between the list's left and right padding.
                c.drawRect(parent.getPaddingLeft(), top - 1, parent.getWidth() - parent.getPaddingRight(), top, paint);
            }
        }
    }
}
