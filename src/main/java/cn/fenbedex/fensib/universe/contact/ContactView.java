/*
 * Builds the contacts screen. A loading container that can show a retry state holds the friend
 * list. In home mode, a header above the list carries a new-friend row, an add-friend row, the
 * user's own card and a section title. buildContent wires the list and header, then loadFriends
 * fills the list view from the friend-list request, and loadMyCardInfo fetches the user's card and
 * passes it to both the list and the card row. Pull-to-refresh and closing the own-card view run
 * both loads again. The network callbacks write through the fields myCardInfo and baseContactView,
 * so they act on whichever list is current when they return.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.fenbedex.corelib.core.DebugLog;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.UiRunnable;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaUserFriendApplyModel;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.NoticeManager;
import cn.fenbedex.fensib.framework.yang.json.JsonModelParser;
import cn.fenbedex.fensib.home.user.profile.UserProfileApi;
import cn.fenbedex.fensib.universe.contact.new_friend.NewFriendManager;
import cn.fenbedex.fensib.universe.contact.new_friend.NewFriendView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddFriendView;
import unnamed.HttpRequester;
import unnamed.Notice;
import unnamed.NoticeCallback;
import unnamed.PopupConfig;
import unnamed.RetryLayout;
import unnamed.SafeClickListener;
import unnamed.StateLayoutConfig;
import unnamed.StringHelper;
import unnamed.TextChecker;
import unnamed.ViewUtils;

public class ContactView extends FrameLayout {
    private RetryLayout loadingLayout;
    private ContactListView baseContactView;
    private MyCardView myCardView;
    /**
     * Last card set by loadMyCardInfo; null until the first good response, and handed to the card
     * detail view when the card row is clicked.
     */
    private UserCardModel myCardInfo;
    private final NewFriendManager newFriendManager;


    public ContactView(@NonNull Context context) {

        // The one-argument form builds the home layout with the header rows.
        this(context, true);
    }

    public ContactView(@NonNull Context context, final boolean isHome) {
        super(context);
        setBackgroundColor(0xFFF1F3F5);
        setClipChildren(false);
        loadingLayout = new RetryLayout(context);
        addView(loadingLayout);
        newFriendManager = new NewFriendManager(getContext());

        // Runs after loadingLayout exists, since buildContent places the list inside it and starts
        // the first load on it.
        buildContent(isHome);
    }


    // ContactView的内容
    public void buildContent(final boolean isHome) {
        // Each call makes a new list view and header. The retry listener calls this again, so a
        // retry replaces the whole content, not only the data.
        baseContactView = new ContactListView(getContext());
        baseContactView.setRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh() passes false to loadFriends, so a pull-to-refresh keeps the list on
                // screen instead of switching to the loading state.
                loadMyCardInfo();
                refresh();
            }
        });

        if (isHome) {
            LinearLayout topContainer = new LinearLayout(getContext());
            topContainer.setOrientation(LinearLayout.VERTICAL);
            // 新的朋友
            final EntryRowView newFriendRow = new EntryRowView(getContext(),
                    R.drawable.contact_new_friend_icon, "新的朋友");
            newFriendRow.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // reset() clears the badge, the subtitle and the applicant's avatar and name
                    // set by the notice callback below, and restores the icon and label before the
                    // new-friend view opens.
                    newFriendRow.reset();
                    AppRouter.getInstance().pushView(new NewFriendView(getContext()));
                }
            });

            // 添加朋友
            final EntryRowView addFriendRow = new EntryRowView(getContext(),
                    R.drawable.contact_add_friend_icon, "添加朋友");
            addFriendRow.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    AppRouter.getInstance().pushView(new AddFriendView(getContext()));
                }
            });

            // 我的名片
            myCardView = new MyCardView(getContext());
            // Fetched here, after myCardView exists, because loadMyCardInfo returns early while
            // myCardView is null.
            loadMyCardInfo();
            myCardView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Mode 0 with the card model opens the user's own card; the list click below
                    // uses mode 1 with a friend's id.
                    ContactInfoView infoView = new ContactInfoView(getContext(), 0);
                    infoView.setMyCardModel(myCardInfo);
                    AppRouter.getInstance().pushViewWithCallback(infoView, new PopupConfig.OnCloseListener() {
                        @Override
                        public void onClose() {
                            loadMyCardInfo();   //刷新我的名片
                            refresh();
                        }
                    });
                }
            });

            topContainer.addView(newFriendRow);
            topContainer.addView(addFriendRow);
            topContainer.addView(myCardView);
            topContainer.addView(new SectionHeaderView(getContext(), "黑盒名片夹"));

            baseContactView.setHeaderView(topContainer);


            // Loads notices with a count argument of 10, but only the first one returned is read.
            // If it is a friend application, the new-friend row shows that user's avatar and
            // nickname with a badge of 1.
            NoticeManager.getInstance().loadNotices(10,
                    new NoticeCallback() {
                        @Override
                        public void onLoaded(ArrayList<Notice> arrayList) {
                            if (arrayList == null || arrayList.isEmpty()) return;
                            final Notice notice = arrayList.get(0);
                            notice.parse();
                            if (notice.model instanceof WaUserFriendApplyModel) {
                                // The row updates run in a UiRunnable posted through AppRouter
                                // rather than directly in the notice callback.
                                AppRouter.getInstance().post(new UiRunnable() {
                                    @Override
                                    public void onRun() {

                                        //获取好友申请的具体内容
                                        try {
                                            // The applicant is read from the notice's raw JSON
                                            // content under target_user. If this parse throws, no
                                            // setter has run yet, so the row keeps its default
                                            // icon and label.
                                            JSONObject content = new JSONObject(notice.content);
                                            WaUserInfoModel targetUser = JsonModelParser
                                                    .parse(WaUserInfoModel.class,
                                                            content.getJSONObject("target_user"));

                                            newFriendRow.setAvatar(targetUser.mAvatar);
                                            newFriendRow.setTitle(targetUser.mNickName);
                                            newFriendRow.setSubTitle("请求添加你为好友");

                                            newFriendRow.setNumber(1);

                                        } catch (JSONException e) {
                                        }
                                    }
                                });

                            }
                        }
                    }
            );
        }


        loadingLayout.setContent(baseContactView);

        // Retry rebuilds everything in the same mode, including a new notice load and a fresh
        // loadFriends(true).
        loadingLayout.setOnRetryListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                buildContent(isHome);
            }
        });

        // Only this first load and the loads from retries show the loading state, so only they can
        // switch to the retry view on failure.
        loadFriends(true);

        baseContactView.getContactRecycleView().setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(ContactItem item) {
                ContactInfoView infoView = new ContactInfoView(getContext(), 1);
                Log.i("mjqq", "=====" + item.userModel);
                // Only the user id is passed. On close just the card is reloaded; the friend list
                // is not refreshed.
                infoView.setFriendModel(item.userModel.getUserId());
                AppRouter.getInstance().pushViewWithCallback(infoView, new PopupConfig.OnCloseListener() {
                    @Override
                    public void onClose() {
                        loadMyCardInfo();    // 从联系人修改名片再返回
                    }
                });


            }
        });

    }


    public void refresh() {
        loadFriends(false);
    }

    private void loadFriends(final boolean showLoading) {
        if (showLoading) {
            loadingLayout.showLoading();
        }

        UserProfileApi.fetchUserInfoList(new ResultCallback<JSONArray>() {
            @Override
            public void onResult(Exception e, JSONArray result) {

                // With showLoading false, an error changes nothing, and the list keeps its
                // previous models.
                if (e != null) {
                    if (showLoading) loadingLayout.showRetry();
                    return;
                }


                // Loading is turned off before either branch, so both an empty result and a filled
                // one end it.
                loadingLayout.setLoading(false);

                // A null or empty array sets the placeholder config and returns without calling
                // setModels.
                if (result == null || result.length() == 0) {

                    StateLayoutConfig config = new StateLayoutConfig();
                    config.message = "暂无任何好友，先去添加好友吧~";
                    config.imageRes = R.drawable.empty_content_placeholder;
                    loadingLayout.setConfig(config);
                    return;
                }

                ArrayList<WaUserInfoModel> models = new ArrayList<>();
                // Entries that throw JSONException are skipped, so the model list can be shorter
                // than the array.
                for (int i = 0; i < result.length(); i++) {
                    try {
                        models.add(new WaUserInfoModel(result.getJSONObject(i)));
                    } catch (JSONException ignored) {

                    }
                }

                Log.i("zzzzz", "done: " + models);
                baseContactView.setModels(models);


            }
        });
    }

    public ContactListView getBaseContactView() {
        return baseContactView;
    }

    private void loadMyCardInfo() {
        // A user id of 0 skips the request, and myCardInfo keeps its last value. So does a view
        // built outside home mode, which has no card row.
        if (UserSession.getUserId() == 0 || myCardView == null) return;

        // The callback goes by the response body alone. A body that StringHelper.parseJson turns
        // into null is dropped, and an error message found in the data is shown as a toast. Only a
        // good response replaces myCardInfo.
        HttpRequester.get("https://api.chatbot.example/user/get?uid=" + UserSession.getUserId() + "&with_phone=true", new HttpRequester.Callback() {
            @Override
            public void done(Exception e, String s) {
                JSONObject data = StringHelper.parseJson(s);
                if (data == null) {
                    return;
                }

                String errorMsg = StringHelper.getError(data);
                if (errorMsg != null) {
                    AppRouter.getInstance().showToast(errorMsg);
                    return;
                }
                // The list's select mode follows the card's completeness: it is on when
                // isProfileIncomplete finds an empty field and off otherwise. The same model then
                // goes to the list and to the card row.
                myCardInfo = JsonModelParser.parse(UserCardModel.class, data);

                // 判断名片不完整
                if (isProfileIncomplete(myCardInfo)) {
                    baseContactView.setSelectMode(true);
                } else {
                    baseContactView.setSelectMode(false);
                }

                baseContactView.setMyCardInfo(myCardInfo);
                myCardView.setModel(myCardInfo);

            }
        });
    }

    /**
     * Checks ten fields in a fixed order and returns true at the first one TextChecker reports
     * empty. The last check reads the text inside the nested career model.
     */
    private boolean isProfileIncomplete(UserCardModel info) {
        DebugLog.print("gyy:userInfo:");

        if (TextChecker.isEmpty(info.getName())) {
            return true;
        }
        if (TextChecker.isEmpty(info.getDesc())) {
            return true;
        }
        if (TextChecker.isEmpty(info.getWeixinAccount())) {
            return true;
        }
        if (TextChecker.isEmpty(info.getWeixinVisibility())) {
            return true;
        }
        if (TextChecker.isEmpty(info.getPhone())) {
            return true;
        }
        if (TextChecker.isEmpty(info.getAvatar())) {
            return true;
        }
        if (TextChecker.isEmpty(info.getCity())) {
            DebugLog.print("gyy:info.getCity():" + info.getCity());
            return true;
        }

        if (TextChecker.isEmpty(info.getCompany())) {
            DebugLog.print("gyy:info.getCompany():" + info.getCompany());
            return true;
        }

        if (TextChecker.isEmpty(info.getCompanyPosition())) {
            DebugLog.print("gyy:info.getCompany_position() " + info.getCompanyPosition());
            return true;
        }

        if (TextChecker.isEmpty(info.getCareer().getCareer_text())) {
            DebugLog.print("gyy:info.getCareer().getCareer_text())" + info.getCareer().getCareer_text());
            return true;
        }

        DebugLog.print("gyy: info false");
        return false;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The screen takes the full size it is offered and gives all of it to loadingLayout, the
        // one child added here.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measure(loadingLayout, w, h);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layout(loadingLayout, 0, 0);
    }
}
