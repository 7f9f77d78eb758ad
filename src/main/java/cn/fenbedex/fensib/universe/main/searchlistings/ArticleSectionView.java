/*
 * Shows the article part of a search result: a fixed header, a vertical list with one
 * SearchResultItemView per result model, and a more button that starts GONE. setModel rebuilds the
 * list, and onMeasure and onLayout stack the visible children from top to bottom, so the section's
 * height is the sum of their heights.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.home.user.profile.WaSearchResultModel;
import cn.fenbedex.fensib.universe.contact.SectionHeaderView;

import java.util.ArrayList;

import unnamed.ViewUtils;

// 搜索结果里面 文章数据条目显示部分
public class ArticleSectionView extends FrameLayout {

    // '文章内容'
    private SectionHeaderView articleHeader;

    // the item of search result.
    private LinearLayout articleList;

    // '更多文章内容'
    private final MoreLinkmanView moreButton;

    public ArticleSectionView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        articleHeader = new SectionHeaderView(context, "文章内容");
        addView(articleHeader);

        articleList = new LinearLayout(context);
        articleList.setOrientation(LinearLayout.VERTICAL);

        addView(articleList);

        moreButton = new MoreLinkmanView(context);
        moreButton.setVisibility(GONE);
        moreButton.setMoreText("更多文章内容");
        addView(moreButton);

    }

    /**
     * An empty list hides the whole section and returns before the old rows are touched. Otherwise
     * every row is removed and one new item view is added per model, in list order, so a repeated
     * call replaces the rows rather than appending. A null list throws from isEmpty.
     */
    public void setModel(ArrayList<WaSearchResultModel> models) {

        if (models.isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        articleList.removeAllViews();

        for (int i = 0; i < models.size(); ++i) {
            WaSearchResultModel model = models.get(i);
            SearchResultItemView itemView = new SearchResultItemView(getContext());
            itemView.setModel(model);

            articleList.addView(itemView);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(articleHeader, width, 0);

        // A height spec of 0 means UNSPECIFIED with size 0, so the list reports the height its
        // rows need; for example, three rows of 60px give 180px.
        articleList.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);

        int totalHeight = articleHeader.getMeasuredHeight() + articleList.getMeasuredHeight();

        // A GONE button adds no height here and is not placed in onLayout, which keeps measuring
        // and layout in step.
        if (moreButton.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(moreButton, width, 0);
            totalHeight += moreButton.getMeasuredHeight();
        }

        setMeasuredDimension(width, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(articleHeader, 0, 0);
        ViewUtils.layoutAt(articleList, 0, articleHeader.getBottom());

        ViewUtils.layoutAt(articleHeader, 0, 0);

        // The list starts right under the header's measured height, and the button starts right
        // under the list, matching the heights summed in onMeasure.
        int listTop = articleHeader.getMeasuredHeight();
        ViewUtils.layoutAt(articleList, 0, listTop);

        if (moreButton.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(moreButton, 0, listTop + articleList.getMeasuredHeight());
        }
    }
}
