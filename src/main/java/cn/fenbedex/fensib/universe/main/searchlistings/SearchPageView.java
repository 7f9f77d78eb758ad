/*
 * Runs a live search as the user types. Each text change stores the keyword and restarts a 500 ms
 * delayed search, so only the last edit in that window is searched. A search sends two independent
 * requests, one for content results and one for users, and drops a reply if the keyword has
 * changed since it was sent. The replies share the noUserResult and noThemeResult flags, and
 * whichever arrives decides between the result list and the no-result view. An empty keyword shows
 * only the hint, and the keyboard action opens a full search page for a valid query.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.profile.UserProfileApi;
import cn.fenbedex.fensib.home.user.profile.WaSearchResultModel;

import java.util.ArrayList;

import unnamed.SearchBar;
import unnamed.StringUtils;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class SearchPageView extends FrameLayout {

    private SearchBar searchBar;
    private int padding;
    private SearchResultsView resultList;
    /**
     * Latest text from the watcher. Each reply compares its own keyword with this field to drop
     * stale results.
     */
    private String keyword;

    /**
     * The two flags are set per reply; only when both are true is the no-result view shown.
     */
    private boolean noUserResult = true;
    private boolean noThemeResult = true;

    private TextView hintView;
    private NoResultView emptyView;
    //搜索框下方的分隔线
    private View divider;

    public SearchPageView(@NonNull Context context) {
        super(context);

        setBackgroundColor(ThemeColors.background());

        padding = ViewUtils.dp(14);

        searchBar = new SearchBar(getContext());
        searchBar.setFocusable(true);
        searchBar.setFocusableInTouchMode(true);
        searchBar.requestFocus();
        //监听文本变化 处理完文本后进行搜索
        searchBar.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString();
                // Removing the pending runnable before posting again means only the last change
                // within 500 ms runs a search.
                removeCallbacks(searchRunnable);
                postDelayed(searchRunnable, 500);
            }
        });

        searchBar.getEditTextView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reads the current text directly, apart from any pending delayed search.
                String text = searchBar.getEditTextView().getText().toString();
                if (StringUtils.isValidQuery(text)) {
                    AppRouter.getInstance().openSearch(text);
                }
                // Returning true consumes the action for every action id, even when the text is
                // not a valid query.
                return true;
            }
        });

        addView(searchBar);
        //添加查询结果
        resultList = new SearchResultsView(context);
        resultList.setBackgroundColor(Color.WHITE);
        resultList.setVisibility(GONE);
        addView(resultList);

        //无结果
        emptyView = new NoResultView(context);
        emptyView.setVisibility(GONE);
        emptyView.setBackgroundColor(ThemeColors.background());
        addView(emptyView);

        //添加提示语（搜索指定内容）
        hintView = new TextView(context);
        hintView.setText("搜索指定内容");
        hintView.setTextSize(14);
        hintView.setTextColor(0xffb6b6b6);
        int verticalPadding = ViewUtils.dp(20);
        hintView.setPadding(0, verticalPadding, 0, verticalPadding);
        addView(hintView);

        //分隔线
        divider = new View(context);
        divider.setBackgroundColor(0xffffffff);
        addView(divider);

        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the text again when the runnable fires, rather than using the value seen
                // at the change.
                search(searchBar.getEditTextView().getText().toString());
            }
        };
        //打开页面进行查询，默认是什么都没有
        search("");
    }

    /**
     * Shared by the text watcher and onDetachedFromWindow, so a pending search can be cancelled.
     */
    private Runnable searchRunnable;

    public void search(final String keyword) {
        // When isEmpty holds, no request is sent and only the hint is shown.
        if (StringUtils.isEmpty(keyword)) {
            hintView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
            resultList.setVisibility(GONE);
            return;
        }

        // This exact keyword opens the debug screen instead of searching.
        if ("508508508".equals(keyword)) {
            AppRouter.getInstance().openDebug();
            return;
        }

        hintView.setVisibility(GONE);
        resultList.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        // Nothing is known to be empty for this keyword until its own replies say so.
        noUserResult = false;
        noThemeResult = false;
        //通过关键字查询结果
        UserProfileApi.searchSessions(keyword, new ResultCallback<ArrayList<WaSearchResultModel>>() {
            @Override
            public void onResult(ArrayList<WaSearchResultModel> resultModels) {
                // Compares with the field, not the parameter. If the user has typed more since
                // this request, the reply is discarded.
                if (!keyword.equals(SearchPageView.this.keyword)) {
                    return;
                }
                //获取完返回内容后，进行处理
                if (resultModels == null) {
                    // A null reply changes nothing, and the flag keeps the false set before the
                    // requests.
                    return;
                } else if (resultModels.isEmpty()) {
                    //没有结果
                    noThemeResult = true;
                } else {
                    noThemeResult = false;
                }
                // The two replies may come in either order: each one decides between the list
                // and the no-result view.
                emptyView.setVisibility(noUserResult && noThemeResult ? VISIBLE : GONE);
                // Example: if users come back empty first, the list stays visible. When this reply
                // is also empty, both flags are true and the empty view takes over.
                resultList.setVisibility(noUserResult && noThemeResult ? GONE : VISIBLE);
                //赋值给查询到的结果类型
                resultList.setContextModels(resultModels);
            }
        });
        //搜索结果中的用户
        UserProfileApi.searchUsers(keyword, new ResultCallback<ArrayList<WaUserInfoModel>>() {
            @Override
            public void onResult(ArrayList<WaUserInfoModel> userInfoModels) {
                //关键字已变化时忽略
                if (!keyword.equals(SearchPageView.this.keyword)) {
                    return;
                }

                if (userInfoModels == null) {
                    // A null user reply also leaves the views and the flag unchanged.
                    return;
                } else if (userInfoModels.isEmpty()) {
                    noUserResult = true;
                } else {
                    noUserResult = false;
                }
                //如果两种都未获取到，则显示无结果的UI
                if (noUserResult && noThemeResult) {
                    emptyView.setVisibility(VISIBLE);
                    resultList.setVisibility(GONE);
                } else {
                    //有结果时显示结果列表
                    resultList.setVisibility(VISIBLE);
                    emptyView.setVisibility(GONE);
                }
                //查询到的用户数据
                resultList.setFriendModels(userInfoModels);
            }
        });
    }

    //移出当前页面时，清空
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending delayed search so it does not run after the page leaves the window.
        removeCallbacks(searchRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // measure(0, 0) lets the hint take its natural size in both directions.
        hintView.measure(0, 0);

        ViewUtils.measureExact(searchBar, w, 0);
        // The search bar is measured first so its height is known. The result list then fills
        // everything below it.
        ViewUtils.measureExact(resultList, w, h - searchBar.getMeasuredHeight());
        // The empty view keeps the parent's width spec but gets an unspecified height.
        emptyView.measure(widthMeasureSpec, 0);
        // The divider is 100dp narrower than the page. Placed 40dp from the left in onLayout, it
        // leaves 60dp on the right.
        ViewUtils.measureExact(divider, w - ViewUtils.dp(50) * 2, 1);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(searchBar, 0, 0);
        // The divider sits 6dp above the search bar's bottom edge, so it overlaps the bar.
        ViewUtils.layoutAt(divider,ViewUtils.dp(40),searchBar.getBottom()-ViewUtils.dp(6));
        ViewUtils.layoutAt(resultList, 0, searchBar.getBottom());
        ViewUtils.layoutAt(emptyView, 0, searchBar.getBottom());
        // All three content views start at the search bar's bottom; their visibility decides which
        // one shows.
        ViewUtils.layoutCenterHorizontal(hintView, this, searchBar.getBottom());
    }
}
