/*
 * Lists the notifications of one talk, paging them from a provider picked by talkModel.mType into
 * a recycler view under a title bar. loadData maps the type to server notification types and
 * attaches a listener. Each page is stamped with the talk type, payload-parsed, sorted newest
 * first and turned into item models by buildItem. showItems then adds the page to the adapter 500
 * ms later and sets the footer after that. Friend applications (type 10) arrive as ready item
 * models and skip sorting and conversion. canLoadMore admits one footer request at a time, and the
 * footer shows no-more once 100 entries are reached.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.SafeRunnable;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.GroupNotificationData;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoAuditModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoCommentModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoForwardModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoLikerModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoPostModel;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupMemberAddModel;
import cn.fenbedex.fensib.common.provider.DataProvider;
import cn.fenbedex.fensib.common.provider.PagedProvider;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.recycleview.FooterActions;
import cn.fenbedex.fensib.framework.yang.recycleview.LoadMoreFooter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;
import cn.fenbedex.fensib.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.FriendApplyProvider;
import unnamed.NotificationItemDecoration;
import unnamed.NotificationModel;
import unnamed.NotificationProvider;
import unnamed.RetryLayout;
import unnamed.StateLayoutConfig;
import unnamed.ViewUtils;

public class GroupNotificationView extends ViewGroup {

    private RetryLayout contentView;
    private TitleBar titleBar;

    private WaRecycleView recyclerView;
    private WaRecycleAdapter adapter;
    private final LoadMoreFooter footerView;
    private PagedProvider dataProvider;

    private WaTalkModel talkModel;
    /**
     * Gate for footer requests: closed when a page is requested, reopened after a batch reaches
     * the adapter, after an empty page is handled, or after a failure.
     */
    private boolean canLoadMore = true;
    /**
     * Only the first batch shown scrolls the list back to the top.
     */
    private boolean scrollToTopPending = true;
    /**
     * Running total of entries received from the provider, counted on arrival rather than when
     * they reach the adapter.
     */
    private int loadedCount = 0;

    /**
     * Oldest timestamp seen so far; it starts at construction time and is lowered by each sorted
     * page.
     */
    private long cursorTime;
    /**
     * Time of the last visit; entries newer than it are flagged new, and -1 disables the flag.
     */
    private long sinceTime;

    public GroupNotificationView(Context context, WaTalkModel talkModel, long sinceTime) {
        super(context);

        this.talkModel = talkModel;
        cursorTime = System.currentTimeMillis();

        setBackgroundColor(ViewUtils.getColor(R.color.card_bg_normal));

        this.sinceTime = sinceTime;

        titleBar = new TitleBar(context);
        titleBar.setTitle(talkModel.mName);
        addView(titleBar);

        contentView = new RetryLayout(context);
        contentView.setConfig(new StateLayoutConfig().setEmptyText("空空如也"));
        contentView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry builds a fresh provider through loadData, so paging starts again from
                // the first page.
                contentView.showLoading();
                loadData();
            }
        });

        footerView = new LoadMoreFooter(context);
        footerView.setActionInterface(new FooterActions.ActionInterface() {
            @Override
            public void onLoadMore() {

                if (!canLoadMore) {
                    return;
                }

                // Closed before the request so repeated footer callbacks cannot start overlapping
                // loads.
                canLoadMore = false;

                if (dataProvider != null) {
                    dataProvider.load();
                }
            }
        });

        // Every row uses the same item view, whatever viewType is passed.
        recyclerView = new WaRecycleView<GroupNotificationItemModel>(context) {
            @Override
            protected WaBaseRecycleItem<GroupNotificationItemModel> getItemView(ViewGroup parent, int viewType) {
                return new WaGroupNotificationRecycleItemView(parent.getContext());
            }
        };
        recyclerView.showScrollBar();
        adapter = recyclerView.getAdapter();
        recyclerView.setFooterView(footerView);
        recyclerView.addItemDecoration(new NotificationItemDecoration(context));
        contentView.setContent(recyclerView);
        addView(contentView);

        loadData();
    }

    /**
     * Footer text shown once the 100-entry cap is reached; types 8, 9 and 10 share one text, and
     * any other type gets an empty string.
     */
    private String getLoadMoreString() {
        switch (talkModel.mType) {
            case 7:
                return "只显示最近的帖子提醒";
            case 9:case 8:
                return "只显示最近100条";
            case 6:
                return "只显示最近的新成员";
            case 10:
                return "只显示最近100条";
            default:
                return "";
        }
    }

    private void processItems(ArrayList<NotificationModel> notifications) {
        // The page is sorted in a copy, so the provider's list keeps its order.
        ArrayList<NotificationModel> list = new ArrayList<>(notifications);
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByTime((NotificationModel) o, (NotificationModel) o2);
            }

            public int compareByTime(NotificationModel o1, NotificationModel o2) {
                // Newer entries sort first: with times 5 and 3, 5 - 3 > 0 gives -1, so the entry
                // at 5 comes first; equal times give 1.
                return o1.getTime() - o2.getTime() > 0 ? -1 : 1;
            }
        });

        // An empty page leaves the empty state and cursorTime untouched.
        if (list.size() > 0) {
            contentView.setEmpty(false);
            // After the sort the last element is the oldest, so its time is the lowest one on this
            // page.
            cursorTime = Math.min(list.get(list.size() - 1).getTime(), cursorTime);
        }

        final ArrayList<GroupNotificationItemModel> items = convertItems(list);
        // a page with fewer than 20 entries is the last one
        final boolean reachedEnd = list.size() > 0 && list.size() < 20;
        showItems(items, reachedEnd);
    }

    /**
     * Items reach the adapter 500 ms after they arrive, and the footer state is set 200 ms after
     * that; canLoadMore reopens only once the items are in the adapter.
     */
    private void showItems(final ArrayList<GroupNotificationItemModel> items, final boolean reachedEnd) {
        AppRouter.getInstance().postDelayed(new SafeRunnable() {
            @Override
            public void safeRun() {

                adapter.addAll(items);

                if (scrollToTopPending) {
                    recyclerView.scrollToPosition(0);
                    scrollToTopPending = false;
                }

                AppRouter.getInstance().postDelayed(new SafeRunnable() {
                    @Override
                    public void safeRun() {

                        // The cap is checked on both counts; for example five full pages of 20
                        // bring loadedCount to 100 and switch the footer to no-more with the
                        // capped text.
                        if (loadedCount >= 100 || adapter.size() >= 100) {
                            footerView.showNoMore();
                            footerView.setStateText(getLoadMoreString());
                        } else {
                            // Below the cap, only a short final page ends paging; a full page
                            // leaves the footer able to load more.
                            if (reachedEnd) {
                                footerView.showNoMore();
                            }
                        }
                    }
                }, 200);

                canLoadMore = true;
            }
        }, 500);
    }

    /**
     * Keeps the sorted order; each cell is built with the visit time to set its new flag.
     */
    private ArrayList<GroupNotificationItemModel> convertItems(ArrayList<NotificationModel> notifications) {
        ArrayList<GroupNotificationItemModel> result = new ArrayList<>();
        for (NotificationModel item : notifications) {
            result.add(buildItem(item, sinceTime));
        }
        return result;
    }

    /**
     * Fills a cell from whichever payload class the entry holds. A comment payload sets a prefix,
     * the comment text and a reply flag instead of actionText. A member-add payload sets no
     * legoId. A null or unlisted payload leaves only key and time set, plus summary when the
     * payload is not null.
     */
    public GroupNotificationItemModel buildItem(NotificationModel data, long lastViewTime) {
        GroupNotificationItemModel cell = new GroupNotificationItemModel();
        cell.key = data.key;
        GroupNotificationData payload = data.payload;

        if (payload instanceof WaGroupLegoAuditModel) {
            WaGroupLegoAuditModel legoAuditModel = (WaGroupLegoAuditModel) payload;
            cell.uid = legoAuditModel.mAuditor.mUid;
            cell.name = legoAuditModel.mAuditor.mName;
            cell.actionText = "PICK了你的这篇内容";
            cell.avatar = legoAuditModel.mAuditor.mAvatar;
            cell.legoId = legoAuditModel.mLegoModel.mId;

        } else if (payload instanceof WaGroupLegoPostModel) {
            WaGroupLegoPostModel legoPostModel = (WaGroupLegoPostModel) payload;
            cell.uid = legoPostModel.mSourceUser.mUid;
            cell.name = legoPostModel.mSourceUser.mName;
            cell.actionText = "投了篇稿";
            cell.avatar = legoPostModel.mSourceUser.mAvatar;
            cell.legoId = legoPostModel.mLegoModel.mId;

        } else if (payload instanceof WaGroupLegoForwardModel) {
            WaGroupLegoForwardModel legoForwardModel = (WaGroupLegoForwardModel) payload;
            cell.uid = legoForwardModel.mSourceUser.mUid;
            cell.name = legoForwardModel.mSourceUser.mName;
            cell.actionText = "转发了";
            cell.avatar = legoForwardModel.mSourceUser.mAvatar;
            cell.legoId = legoForwardModel.mLegoModel.mId;

        } else if (payload instanceof WaGroupLegoLikerModel) {
            WaGroupLegoLikerModel likeModel = (WaGroupLegoLikerModel) payload;
            cell.uid = likeModel.mAuditor.mUid;
            cell.name = likeModel.mAuditor.mName;
            cell.actionText = "点了个赞";
            cell.avatar = likeModel.mAuditor.mAvatar;
            cell.legoId = likeModel.mLegoModel.mId;

        } else if (payload instanceof WaGroupMemberAddModel) {
            WaGroupMemberAddModel memberAddModel = (WaGroupMemberAddModel) payload;
            cell.uid = memberAddModel.mSourceUser.mUid;
            cell.name = memberAddModel.mSourceUser.mName;
            cell.actionText = "加入了你的圈子";
            cell.avatar = memberAddModel.mSourceUser.mAvatar;

        } else if (payload instanceof WaGroupLegoCommentModel) {
            WaGroupLegoCommentModel commentModel = (WaGroupLegoCommentModel) payload;
            cell.uid = commentModel.mCommenter.mUid;
            cell.name = commentModel.mCommenter.mName;
            cell.avatar = commentModel.mCommenter.mAvatar;
            cell.commentPrefix = "对这条内容评论道:";
            cell.comment = commentModel.getCommentString();
            cell.legoId = commentModel.mLegoModel.mId;
            cell.isReply = commentModel.mIsReply;
        }

        // The summary comes from the payload itself, so it is filled for any non-null payload,
        // including classes not listed above.
        if (payload != null) {
            cell.summary = payload.getListItemSummary();
        }
        cell.time = data.timestamp;
        // Example: with lastViewTime 1000, a timestamp of 1500 is new and 1000 is not; with -1
        // isNew is not assigned.
        if (lastViewTime != -1) {
            cell.isNew = data.timestamp > lastViewTime;
        }
        return cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // A height spec of 0 lets the title bar pick its own height; the content takes exactly the
        // rest.
        titleBar.measure(widthMeasureSpec, 0);

        ViewUtils.measureExactly(contentView, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int contentTop = 0;

        //titleBar
        ViewUtils.layoutAt(titleBar, 0, contentTop);
        contentTop += titleBar.getMeasuredHeight();

        //contentView
        ViewUtils.layoutAt(contentView, 0, contentTop);
    }

    /**
     * Releases the current provider before replacing it, so a retry starts from a fresh provider.
     * Any mType outside these cases leaves types null and still builds a NotificationProvider with
     * it.
     */
    private void loadData() {
        String[] types = null;

        if (dataProvider != null) {
            dataProvider.release();
        }

        switch (talkModel.mType) {
            case 7:
                types = new String[]{
                        "group_lego_post",
                        "group_lego_audit",
                        "group_lego_forward"
                };
                break;
            case 9:
                types = new String[]{
                        "group_lego_comment",
                        "group_lego_comment_reply"
                };
                break;
            case 6:
                types = new String[] {
                    "group_member_add",
                };
                break;
            case 8:
                types = new String[] {
                        "group_lego_like",
                };
                break;
            case 10:
                types = new String[] {
                        "user_friend_apply"
                };
                break;
        }

        // Friend applications arrive as finished item models, so they skip the payload parsing,
        // sorting and conversion in processItems.
        if (10 == talkModel.mType) {
            dataProvider = new FriendApplyProvider();
            dataProvider.setListener(new DataProvider.ListLoaderCallback<GroupNotificationItemModel>() {
                @Override
                public void onDataLoaded(ArrayList<GroupNotificationItemModel> arrayList) {

                    if (arrayList == null || arrayList.isEmpty()) {
                        updateEmptyState();
                        return;
                    }

                    loadedCount += arrayList.size();
                    // This provider is treated as one page: reachedEnd is true and the provider is
                    // marked finished after its first non-empty result.
                    showItems(arrayList, true);
                    // loadedCount is above zero here, after a non-empty list, so this clears the
                    // empty state.
                    contentView.setEmpty(loadedCount == 0);

                    dataProvider.setFinished(true);
                }

                @Override
                public void onLoadStateChanged(boolean isMerged, boolean isLast) {

                }

                @Override
                public void onLoadFailed() {
                    handleLoadFailed();
                }
            });
        } else {

            dataProvider = new NotificationProvider(types);
            dataProvider.setListener(new DataProvider.ListLoaderCallback<NotificationModel>() {
                @Override
                public void onDataLoaded(ArrayList<NotificationModel> arrayList) {

                    if (arrayList == null || arrayList.isEmpty()) {
                        updateEmptyState();
                        return;
                    }

                    ArrayList<NotificationModel> items = new ArrayList<>();

                    for (int i = 0; i < arrayList.size(); i++) {
                        NotificationModel item = arrayList.get(i);
                        // Each entry is stamped with the talk type and has its payload parsed
                        // before processItems sorts it and buildItem reads the payload.
                        item.talkType = talkModel.mType;
                        item.parsePayload();
                        items.add(item);
                    }

                    loadedCount += items.size();
                    processItems(items);
                }

                @Override
                public void onLoadStateChanged(boolean isMerged, boolean isLast) {
                }

                @Override
                public void onLoadFailed() {
                    handleLoadFailed();
                }
            });
        }

        if (dataProvider != null) {
            dataProvider.load();
        }
    }

    /**
     * A failed page reopens the load gate, so the footer can ask again; with nothing loaded yet the
     * retry state replaces the list. loadedCount, not the adapter, tells: a batch is added only
     * 500 ms after it arrives, and the footer may ask for the next page before then.
     */
    private void handleLoadFailed() {
        canLoadMore = true;
        if (loadedCount == 0) {
            contentView.showRetry();
        }
    }

    /**
     * Runs when a page comes back empty. After 600 ms it shows the empty state if nothing is in
     * the adapter, otherwise it marks the end of the list. The delay is longer than the 500 ms in
     * showItems. If a batch arrives and an empty page follows 100 ms later, the batch is added at
     * 500 ms and this check runs at 700 ms. It then finds rows and shows no-more rather than the
     * empty state.
     */
    private void updateEmptyState() {
        AppRouter.getInstance().postDelayed(new SafeRunnable() {
            @Override
            public void safeRun() {

                if (adapter.size() == 0) {
                    footerView.showEmpty();
                    contentView.setEmpty(true);
                } else {
                    footerView.showNoMore();
                }

                canLoadMore = true;
            }
        }, 600);
    }
}
