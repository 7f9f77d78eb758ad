package cn.fenbedex.fensib.universe.chatroom_info.member;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;

import java.util.ArrayList;

/**
 * Members as a grid of WaMemberItemView cells, six a row. The overview form holds the first three
 * rows (18 members, where the overview panel starts showing its more button); the detail form
 * holds all. Measured with an unspecified height it is as tall as its rows; given a fixed height
 * it scrolls.
 */
public class WaMemberGridView extends ScrollView {
    private static final int COLUMNS = 6;
    private static final int OVERVIEW_ROWS = 3;

    private CellGrid grid;

    public WaMemberGridView(Context context, WaTalkModel model) {
        super(context);
        grid = new CellGrid(context);
        addView(grid);
    }

    public void initData(ArrayList<WaUserInfoModel> users, boolean showAll) {
        grid.removeAllViews();
        int count = showAll ? users.size() : Math.min(users.size(), COLUMNS * OVERVIEW_ROWS);
        for (int i = 0; i < count; i++) {
            WaMemberItemView cell = new WaMemberItemView(getContext());
            cell.setModel(new WaMemberItemModel(users.get(i)));
            grid.addView(cell);
        }
    }

    /** Lays the cells out row by row; every cell is one column wide and as tall as the tallest. */
    private static class CellGrid extends ViewGroup {
        private int cellWidth;
        private int cellHeight;

        CellGrid(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            cellWidth = width / COLUMNS;
            cellHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View cell = getChildAt(i);
                cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), 0);
                cellHeight = Math.max(cellHeight, cell.getMeasuredHeight());
            }
            int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
            setMeasuredDimension(width, rows * cellHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View cell = getChildAt(i);
                int x = (i % COLUMNS) * cellWidth;
                int y = (i / COLUMNS) * cellHeight;
                cell.layout(x, y, x + cell.getMeasuredWidth(), y + cell.getMeasuredHeight());
            }
        }
    }
}
