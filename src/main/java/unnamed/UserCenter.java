package unnamed;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.fensib.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session and login requests. getUid() is the session uid from ensureSession until a user is
 * saved, then the signed-in user's uid. Replies go to the callers as the HTTP layer delivers them.
 */
public class UserCenter {
    private static final String BASE = "https://api.chatservice.example";
    private static final UserCenter INSTANCE = new UserCenter();

    private String cookie;
    private int sessionUid;
    private boolean loggedIn;

    public static UserCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a session when forced or when none is open, then hands its cookie. A failed request
     * hands null and keeps any earlier session.
     */
    public void ensureSession(boolean force, final DataCallback<String> callback) {
        if (!force && cookie != null) {
            callback.onValue(cookie);
            return;
        }
        HttpRequester.postJson(BASE + "/passport/session/open", "{}", new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String body) {
                try {
                    JSONObject result = new JSONObject(body).getJSONObject("result");
                    if (result.getInt("uid") != 0) {
                        sessionUid = result.getInt("uid");
                        cookie = result.getString("cookie");
                        callback.onValue(cookie);
                        return;
                    }
                } catch (Exception ignored) {
                    // no body, not JSON or no result: fall through to the failure callback
                }
                callback.onValue(null);
            }
        });
    }

    public int getUid() {
        return UserSession.getUid() != 0 ? UserSession.getUid() : sessionUid;
    }

    public void requestVerificationCode(String phone, String mode, NetRequest.Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("mode", mode);
        } catch (JSONException ignored) {
        }
        post("/passport/code/send", body, callback);
    }

    public void loginWithCode(String phone, String code, NetRequest.Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("code", code);
        } catch (JSONException ignored) {
        }
        post("/passport/login/code", body, callback);
    }

    public void registerWithCode(String phone, String password, String code, NetRequest.Callback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("password", password);
            body.put("code", code);
        } catch (JSONException ignored) {
        }
        post("/passport/register/code", body, callback);
    }

    /**
     * Makes the login result's uid and token the signed-in session.
     */
    public void saveUserInfo(JSONObject result) {
        UserSession.set(result.optInt("uid"), result.optString("token"));
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private void post(String path, JSONObject body, final NetRequest.Callback callback) {
        HttpRequester.postJson(BASE + path, body.toString(), new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String reply) {
                callback.done(e, reply);
            }
        });
    }
}
