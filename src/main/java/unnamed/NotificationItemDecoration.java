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
 * Separates notification rows: a 1px line under each row, indented 16dp on the left, drawn only
 * between two rows (never under the last row before the footer).
 */
public class NotificationItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int inset;

    public NotificationItemDecoration(Context context) {
        paint.setColor(ThemeColors.getDividerColor());
        inset = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    private boolean isRow(View view) {
        return view instanceof WaBaseRecycleItem;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap is kept above each row that follows another row.
        int position = parent.getChildAdapterPosition(view);
        int first = parent.getAdapter() instanceof WaRecycleAdapter
                ? ((WaRecycleAdapter) parent.getAdapter()).getHeaderSize() : 0;
        boolean afterRow = isRow(view) && position != RecyclerView.NO_POSITION && position > first;
        outRect.set(0, afterRow ? 1 : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            getItemOffsets(offsets, child, parent, state);
            if (offsets.top > 0) {
                float top = child.getTop() + child.getTranslationY();
                c.drawRect(parent.getPaddingLeft() + inset, top - offsets.top, parent.getWidth() - parent.getPaddingRight(), top, paint);
            }
        }
    }
}
