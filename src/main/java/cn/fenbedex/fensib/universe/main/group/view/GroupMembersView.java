/*
 * Shows every member of one group by fetching the member API in pages of 50 until the loader hands
 * back a null page, then showing the whole list at once. Each page is appended to the members list
 * and at once triggers the next request. Meanwhile a progress view shows how many of the reported
 * total have arrived. The total comes from a second callback on each fetch and is kept in
 * memberCount for the progress maximum. An "error" state from the fetch switches to the error
 * view, whose retry clears the list and loads again. onMeasure and onLayout size and place only
 * the visible children, stacking them under a 48dp title bar.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.common.provider.DataProvider;
import cn.fenbedex.fensib.common.provider.ListRequestHandler;
import cn.fenbedex.fensib.common.provider.PagedListLoader;

import java.util.ArrayList;

import unnamed.ErrorView;
import unnamed.GroupMember;
import unnamed.GroupMemberApi;
import unnamed.InviteButton;
import unnamed.StringUtils;
import unnamed.TitleBar;
import unnamed.ViewUtils;

public class GroupMembersView extends FrameLayout {

    private TitleBar titleBar;
    private InviteButton inviteButton;
    private ProgressBarView loadingView;
    private ErrorView errorView;
    private MemberListView memberListView;

    private PagedListLoader<GroupMember> listProvider;
    /**
     * Holds every page in arrival order. Only the retry clears it. The same list object goes to
     * the invite page and to the list view.
     */
    private ArrayList<GroupMember> members;
    /**
     * Total reported by the count callback. It stays 0 until that callback has delivered a
     * non-null value.
     */
    private int memberCount;

    public GroupMembersView(@NonNull Context context, final String groupId) {
        super(context);

        setBackgroundColor(Color.WHITE);
        members = new ArrayList<>();

        titleBar = new TitleBar(context);
        titleBar.setTitle("群成员");
        titleBar.setBackgroundColor(0xffededed);

        //右上角邀请按钮
        inviteButton = new InviteButton(context);
        inviteButton.setImageResource(R.drawable.chat_game_rule_share);
        inviteButton.setIconSize(20);
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isFastClick()) {
                    return;
                }

                // Either check returns early, so the select page is presented only when both pass.
                if (StringUtils.isNotLoggedIn(getContext())) {
                    return;
                }

                // The select page gets the members list as it stands now, which can still be
                // partial while paging runs.
                AppRouter.getInstance().present(new GroupMemberSelectPage(getContext(), members));
            }
        });
        titleBar.addRightView(inviteButton, ViewUtils.dp(48), ViewUtils.dp(48));
        addView(titleBar);
        //加载更多时，出现动画
        loadingView = new ProgressBarView(context);
        loadingView.setVisibility(View.GONE);
        addView(loadingView);
        //加载在新页面，出现错误
        errorView = new ErrorView(context);
        errorView.setVisibility(View.GONE);
        addView(errorView);
        errorView.setOnRetry(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing before reset and loadNext keeps a retried load from appending its pages
                // on top of those already held.
                members.clear();
                listProvider.reset();
                listProvider.loadNext();
            }
        });
        //最后的list列表
        memberListView = new MemberListView(context);
        memberListView.setVisibility(View.GONE);
        addView(memberListView);
        //通过groupId，列表页更多加载时，请求
        listProvider = new PagedListLoader<>();
        listProvider.setRequestHandler(new ListRequestHandler<GroupMember>() {

            @Override
            public void load(String nextRef, ResultCallback<ArrayList<GroupMember>> callback) {
                // A null or empty reference marks the first request, which is sent with the
                // reference "0".
                if (TextUtils.isEmpty(nextRef)) {
                    nextRef = "0";
                }
                // Asks for 50 members after nextRef. The page goes straight to the loader's
                // callback, the second callback records the total, and the third watches the
                // request state.
                GroupMemberApi.fetchMembers(groupId, nextRef, 50, callback,
                        new ResultCallback<Integer>() {
                            @Override
                            public void onResult(Integer total) {
                                // A null total keeps the last known count.
                                if (total != null) {
                                    memberCount = total;
                                }
                            }
                        },
                        new ResultCallback<String>() {
                            @Override
                            public void onResult(String state) {
                                // Only the "error" state changes the views; any other state is
                                // ignored here.
                                if ("error".equals(state)) {
                                    loadingView.setVisibility(View.GONE);
                                    memberListView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }

            @Override
            public String getKey(GroupMember member) {
                // Member ids are turned into strings to serve as the loader's keys.
                return member.id + "";
            }
        });
        //实现接口回调的内容
        listProvider.setCallback(new DataProvider.ListLoaderCallback<GroupMember>() {
            @Override
            public void onLoaded(ArrayList<GroupMember> groupMembers) {
                //加载更多为空时
                if (groupMembers == null) {
                    //返回标题栏上的状态
                    titleBar.setTitle("群成员（" + members.size() + "人）");
                    //把群聊的人数存起来
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("GROUP_NUMBER", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Stores one less than the number of loaded members; with 120 members loaded
                    // the stored value is 119. commit writes it synchronously before the list is
                    // shown.
                    editor.putInt("group_number",members.size() - 1);
                    editor.commit();
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    //群成员列表
                    memberListView.setVisibility(View.VISIBLE);
                    memberListView.setMembers(members);
                    return;
                }

                //列表数量累加
                members.addAll(groupMembers);
                //继续加载下一页
                listProvider.loadNext();
                //隐藏列表
                memberListView.setVisibility(View.GONE);
                //显示加载进度
                loadingView.setVisibility(View.VISIBLE);
                // Uses the last reported total, so the maximum is 0 if no total has come in yet.
                loadingView.setMax(memberCount);
                // The progress is the members loaded so far of the reported total, e.g. 50 of 120
                // after the first page.
                loadingView.setProgress(members.size());
                loadingView.setProgressText(members.size(), memberCount);
            }

            @Override
            public void onStateChanged(boolean hasLoaded, boolean hasFail) {

            }

            @Override
            public void onComplete() {
            }
        });

        //启动加载
        listProvider.loadNext();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // The title bar is always 48dp tall. Each visible content view gets the full width and the
        // rest of the height, h minus 48dp.
        ViewUtils.measureExact(titleBar, w, ViewUtils.dp(48));
        if (loadingView.getVisibility() == VISIBLE) {
            ViewUtils.measureExact(loadingView, w, h - titleBar.getMeasuredHeight());
        }
        if (errorView.getVisibility() == VISIBLE) {
            ViewUtils.measureExact(errorView, w, h - titleBar.getMeasuredHeight());
        }
        if (memberListView.getVisibility() == VISIBLE) {
            ViewUtils.measureExact(memberListView, w, h - titleBar.getMeasuredHeight());
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        // Content views all start right under the title bar, at its measured height.
        int contentTop = titleBar.getMeasuredHeight();
        if (loadingView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(loadingView, 0, contentTop);
        }
        if (errorView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(errorView, 0, contentTop);
        }
        if (memberListView.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(memberListView, 0, contentTop);
        }
    }
}
