/*
 * Holds the two search-result sections, contacts above articles, in a vertical LinearLayout inside
 * a ScrollView that fills this view. The setters pass data and the more-button listener straight
 * to the matching section. Each section hides itself when given an empty list, so only sections
 * with results take space in the scrolling content.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.profile.WaSearchResultModel;

import java.util.ArrayList;

import unnamed.ViewUtils;

// 搜索结果里面 名片/文章 数据部分
public class SearchResultsView extends FrameLayout {

    private ScrollView scrollView;

    private LinearLayout contentLayout;

    private SearchSectionsView friendSection;

    private ArticleSectionView articleSection;

    public SearchResultsView(@NonNull Context context) {
        super(context);

        scrollView = new ScrollView(context);

        addView(scrollView);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(contentLayout);

        friendSection = new SearchSectionsView(context);
        contentLayout.addView(friendSection);

        articleSection = new ArticleSectionView(context);
        contentLayout.addView(articleSection);
    }

    // User Info. more profile
    public void setMoreClickListener(OnClickListener clickListener) {
        // Only the contact section's more button gets this listener; the article section's button
        // is not reached from here.
        friendSection.setMoreClickListener(clickListener);
    }

    public void setFriendModels(ArrayList<WaUserInfoModel> models) {
        friendSection.setModels(models);
    }

    // 获得搜索结果。
    // main content。
    public void setContextModels(ArrayList<WaSearchResultModel> models) {
        articleSection.setModel(models);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The ScrollView gets exactly this view's size, so tall content scrolls inside it instead
        // of making this view taller.
        ViewUtils.measureExactly(scrollView, width, height);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(scrollView, 0, 0);
    }
}
