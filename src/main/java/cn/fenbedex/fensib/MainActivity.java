/*
 * Builds the activity's root FrameLayout, hands it to AppRouter and pushes a login page. When
 * login reports a result, the screen chosen from the intent's extras is pushed and every LoginView
 * page is closed, leaving that screen as the base page. Back presses go to AppRouter first and
 * reach the activity only when it closes nothing.
 */
package cn.fenbedex.fensib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.activity.LoginView;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationLoaderView;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationView;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.home.user.profile.UserProfileApi;
import cn.fenbedex.fensib.universe.chatroom_info.member.WaMemberOverviewPanel;
import cn.fenbedex.fensib.universe.contact.ContactPickerView;
import cn.fenbedex.fensib.universe.contact.ContactView;
import cn.fenbedex.fensib.universe.main.group.view.GroupMembersView;
import cn.fenbedex.fensib.universe.main.searchlistings.SearchPageView;
import cn.fenbedex.fensib.universe.main.stream.GroupStreamPageView;

/**
 * The start: hosts AppRouter's page stack, shows the login screen and, once logged in, replaces it
 * with the screen named by the intent extra "screen" (contacts when absent).
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        // Attach comes before the first push so the login page gets a frame in this root.
        AppRouter.getInstance().attach(root);

        LoginView loginView = new LoginView(this);
        // The raw ResultCallback overrides onResult(Object); onValue and onComplete both reach it
        // through the default two-argument form.
        loginView.setOnLoginCallback(new ResultCallback() {
            @Override
            public void onResult(Object o) {
                // Pushing before closing keeps the stack from going empty: [login] becomes [login,
                // screen], then [screen], so the screen is the base page and goBack returns false
                // on it.
                AppRouter.getInstance().pushView(createScreen(getIntent()));
                AppRouter.getInstance().closeViews(LoginView.class);
            }
        });
        AppRouter.getInstance().pushView(loginView);
    }

    private View createScreen(Intent intent) {
        Context context = this;
        String screen = intent.getStringExtra("screen");
        // Built for every screen but read only by the notifications and members screens; talk_type
        // defaults to 0 and talk_name is null when absent.
        WaTalkModel talkModel = new WaTalkModel();
        talkModel.mType = intent.getIntExtra("talk_type", 0);
        talkModel.mName = intent.getStringExtra("talk_name");
        if ("picker".equals(screen)) {
            return new ContactPickerView(context);
        } else if ("search".equals(screen)) {
            return new SearchPageView(context);
        } else if ("stream".equals(screen)) {
            return new GroupStreamPageView(context);
        } else if ("group_members".equals(screen)) {
            return new GroupMembersView(context, intent.getStringExtra("group_id"));
        } else if ("notifications".equals(screen)) {
            // since is -1 when the extra is absent.
            return new GroupNotificationView(context, talkModel, intent.getLongExtra("since", -1));
        } else if ("notification".equals(screen)) {
            return new GroupNotificationLoaderView(context, intent.getStringExtra("type"), intent.getStringExtra("key"));
        } else if ("members".equals(screen)) {
            return createMembersPanel(talkModel);
        }
        // Any other or missing value of screen gives the contacts page.
        return new ContactView(context);
    }

    private View createMembersPanel(WaTalkModel talkModel) {
        // The panel is returned at once and filled in when the fetch completes.
        final WaMemberOverviewPanel panel = new WaMemberOverviewPanel(this, talkModel);
        UserProfileApi.fetchUserInfoList(new ErrorCallback<JSONArray>() {
            @Override
            public void onComplete(Exception e, JSONArray array) {
                // A null array ends here and leaves the panel without users.
                if (array == null) {
                    return;
                }
                ArrayList<WaUserInfoModel> users = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        users.add(new WaUserInfoModel(array.getJSONObject(i)));
                    } catch (JSONException ignored) {
                        // A malformed entry is left out.
                    }
                }
                // Gets every entry that parsed, possibly none.
                panel.setUsers(users);
            }
        });
        return panel;
    }

    @Override
    public void onBackPressed() {
        // onBackPressed runs on the main thread, so goBack acts at once and its answer is final.
        if (!AppRouter.getInstance().goBack()) {
            super.onBackPressed();
        }
    }
}
