package unnamed;

import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.json.JsonModelParser;

/**
 * Loads a user by uid from the server. The callback gets (null, model) on success and
 * (exception, null) on failure.
 */
public class UserInfoRepository {

    private static final UserInfoRepository INSTANCE = new UserInfoRepository();

    public static UserInfoRepository getInstance() {
        return INSTANCE;
    }

    public void getUserInfo(int uid, final ResultCallback<WaUserInfoModel> callback) {
        String url = "https://api.chatbot.example/user/get?uid=" + uid + "&token=" + UserSession.getToken();
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String body) {
                if (e != null) {
                    callback.onResult(new Exception("网络错误，请稍后重试", e), null);
                    return;
                }
                JSONObject reply = StringUtils.parseJsonObject(body);
                String message = reply == null ? "用户信息无法解析" : StringUtils.getErrorMessage(reply);
                // The reply is the user object itself, or an error object.
                WaUserInfoModel model = message == null ? JsonModelParser.parse(WaUserInfoModel.class, reply) : null;
                if (model == null) {
                    callback.onResult(new Exception(message == null ? "用户信息无法解析" : message), null);
                } else {
                    callback.onResult(null, model);
                }
            }
        });
    }
}
