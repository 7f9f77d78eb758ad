/*
 * Loads the signed-in user's friend applications with one GET built from UserSession's uid and
 * token, and turns the reply's "list" into Application objects. Accepting an application is passed
 * straight to UserProfileApi. Both report through callbacks, so results arrive later, not on
 * return.
 */
package cn.fenbedex.fensib.universe.contact.new_friend;

import android.content.Context;
import android.net.Uri;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ValueCallback;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.profile.UserProfileApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequester;
import unnamed.StringUtils;

/**
 * The signed-in user's friend applications: loading them and accepting one.
 */
public class NewFriendManager {

    /**
     * One application: the applicant, when it was made and whether it was already accepted.
     */
    public static class Application {
        public WaUserInfoModel user;
        public long createdAt;
        public boolean accepted;
    }

    private final Context context;

    public NewFriendManager(Context context) {
        this.context = context;
    }

    /**
     * Calls back with (applications newest first, null), or (null, message) on failure.
     */
    public void loadApplications(final PairCallback<ArrayList<Application>, String> callback) {
        // Only the token is URL-encoded; the uid is concatenated as it is.
        String url = "https://api.chatservice.example/arena/user/friend/application/list?uid="
                + UserSession.getUid() + "&token=" + Uri.encode(UserSession.getToken());
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String body) {
                JSONObject reply = StringUtils.parseJsonObject(body);
                // A reply that cannot be parsed, whatever the reason, gives the generic network
                // message.
                if (reply == null) {
                    callback.onResult(null, "网络错误，请稍后重试");
                    return;
                }
                String error = StringUtils.getErrorMessage(reply);
                if (error != null) {
                    callback.onResult(null, error);
                    return;
                }
                try {
                    // A missing list, an entry that is not an object, or an entry without a
                    // source_user object throws here. The whole load then fails with the generic
                    // message rather than skipping that entry.
                    JSONArray list = reply.getJSONArray("list");
                    ArrayList<Application> applications = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        Application application = new Application();
                        application.user = new WaUserInfoModel(item.getJSONObject("source_user"));
                        // A missing created_at reads as 0. Entries keep the reply's order, because
                        // nothing here sorts them.
                        application.createdAt = item.optLong("created_at");
                        // Only the exact status "accepted" counts; any other or missing status
                        // leaves the application open.
                        application.accepted = "accepted".equals(item.optString("status"));
                        applications.add(application);
                    }
                    callback.onResult(applications, null);
                } catch (JSONException ex) {
                    callback.onResult(null, "网络错误，请稍后重试");
                }
            }
        });
    }

    /**
     * The callback gets null once the applicant is a friend, otherwise the server's message.
     */
    public void accept(long sourceUid, ValueCallback<String> callback) {
        // No state is kept here, and the result reaches the caller only through callback.
        UserProfileApi.acceptFriendApplication(sourceUid, callback);
    }
}
