/*
 * Static wrappers around the chat service's HTTP endpoints for user profiles, friends and search,
 * plus two helpers that open views. Each network method builds a GET query, or a JSON body in the
 * case of sendFriendApplication. Every one except fetchUserByAccount includes the signed-in user's
 * uid from UserSession. The request goes to HttpRequester with a listener that parses the reply
 * through StringUtils, then either reports to a callback or opens a view through AppRouter. No
 * state is kept between calls, and results reach callers only through those callbacks. Failures
 * mostly arrive as the fixed network-error text or a null value rather than as thrown exceptions.
 */
package cn.fenbedex.fensib.home.user.profile;

import android.content.Context;
import android.net.Uri;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ValueCallback;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.json.JsonModelParser;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.friend.UserFriendListView;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.UserSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequester;
import unnamed.StringUtils;
import unnamed.UserProfileView;

public class UserProfileApi {

    /**
     * On failure the callback gets (null, message): the fixed network-error text when the body is
     * not a JSON object or has none of the model's fields, or the server's error message. On
     * success it gets (model, null).
     */
    public static void fetchIntroduction(final int otherUid, final PairCallback<WaProfileRequestModel,String> callback){

        String introductionUrl = "https://api.chatservice.example/profile/user/introduction/get";

        // Both ids are ints, so they are appended without encoding, unlike the free-text account
        // and keywords in the search methods.
        String urlRequest = introductionUrl  + "?" + "uid=" + UserSession.getUid() +
                                                                   "&"
                                                                   + "other_uid=" + otherUid;
         HttpRequester.fetch(urlRequest, new HttpRequester.ResponseListener() {
             @Override
             public void done(Exception exception, String data) {

                 JSONObject content = StringUtils.parseJsonObject(data);


                 if (null == content) {
                     callback.onResult(null, "网络错误，请稍后重试");
                     return;
                 }

                 // isNull is true for an absent key as well as for JSON null, so this branch runs
                 // only when "error" holds a value. If getErrorMessage then yields null, the reply
                 // is still parsed as a model.
                 if (!content.isNull("error")) {
                     String errMsg = StringUtils.getErrorMessage(content.optJSONObject("error"));

                     if (errMsg != null) {
                         callback.onResult(null, errMsg);
                         return;
                     }
                 }

                 WaProfileRequestModel model = JsonModelParser.parse(WaProfileRequestModel.class, content);

                 // optJSONArray returns null when "flowers" is absent or not an array, so mFlowers
                 // can be null even on a successful result.
                 JSONArray flowers = content.optJSONArray("flowers");

                 if (model != null) {
                     model.mFlowers = flowers;
                     try {
                         // getJSONObject throws when "group" is absent; mGroupModel then stays
                         // null.
                         JSONObject  group = content.getJSONObject("group");
                         model.mGroupModel = FansGroupManager.parseGroupModel(group);
                     } catch (JSONException e) {
                     }
                 }
                 // A reply without any of the model's fields is reported as the network error.
                 callback.onResult(model, model == null ? "网络错误，请稍后重试" : null);

             }
         });

    }




    /**
     * targetUid is sent as target_uid, and the signed-in user is the source. The callback gets null
     * when err_code is 0, otherwise err_msg, or "" when err_msg is absent.
     */
    static public void sendFriendApplication(final long targetUid, final ValueCallback<String> callback) {
        // The uids travel in a POST body here, whereas acceptFriendApplication sends them as query
        // parameters; both read the reply the same way.
        JSONObject content = new JSONObject();
        try {
            content.put("source_uid", UserSession.getUid());
            content.put("target_uid", targetUid);
            HttpRequester.postJson("https://api.chatservice.example/arena/user/friend/application/send", content.toString(), new HttpRequester.ResponseListener() {
                @Override
                public void done(Exception exception, String data) {
                    JSONObject resultJSON = StringUtils.parseJsonObject(data);
                    if (null == resultJSON) {
                        callback.onValue("网络错误，请稍后重试");
                        return;
                    }
                    try {
                        int errCode = resultJSON.getInt("err_code");
                        if (errCode == 0) {
                            callback.onValue(null);
                        } else {
                            // Falling back to "" keeps null reserved for success, so a caller can
                            // tell the outcome by testing the value against null alone.
                            callback.onValue(resultJSON.optString("err_msg", ""));
                        }
                    } catch (JSONException e) {
                        // No err_code: not a reply this call understands.
                        callback.onValue("网络错误，请稍后重试");
                    }
                }
            });
        } catch (JSONException e) {
        }
    }


    static public void deleteFriend(final int otherUid, final PairCallback<Integer,String> callback){
        String deleteUrl = "https://api.chatservice.example/arena/user/friend/del";

        String urlRequest = deleteUrl + "?" + "uid=" + UserSession.getUid() +
                "&"
                + "other_uid=" + otherUid;

        HttpRequester.get(urlRequest, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception exception, String data) {
                JSONObject content = StringUtils.parseJsonObject(data);

                if (null == content) {
                    // -1 stands for a reply that could not be parsed at all, and it comes paired
                    // with the network-error text.
                    callback.onResult(-1, "网络错误，请稍后重试");
                    return;
                }

                // Code and message are read from the same reply and passed on together whatever
                // their values, so the caller decides success from the code.
                int retCode = StringUtils.getErrorCode(content);
                String errMsg = StringUtils.getErrorMessage(content);

                callback.onResult(retCode, errMsg);
            }

        });


    }


    static public void openFansGroup(final Context ctx, final int other_uid) {
        // Delegates entirely to the FansGroupManager singleton; no request is made here.
        FansGroupManager.getInstance().openFansGroup(ctx, other_uid);
    }

    static public void showUserProfile(final Context ctx, final int uid) {

        UserProfileView profileView = new UserProfileView(ctx);
        profileView.setUid(uid);
        AppRouter.getInstance().openView(profileView);
    }


    static public void acceptFriendApplication(long source_uid, final ValueCallback<String> callback) {

        String acceptUrl = "https://api.chatservice.example/arena/user/friend/application/accept";

        // Here the signed-in user is the target and source_uid is the applicant, the reverse of
        // the roles in sendFriendApplication.
        String urlString =  acceptUrl+ "?" +
                "source_uid=" + source_uid + "&" +
                "target_uid=" + UserSession.getUid();

        HttpRequester.get(urlString, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception exception, String data) {
                JSONObject resultJSON = StringUtils.parseJsonObject(data);
                if (null == resultJSON) {
                    callback.onValue("网络错误，请稍后重试");
                    return;
                }
                try {
                    int errCode = resultJSON.getInt("err_code");
                    if (errCode == 0) {
                        callback.onValue(null);
                    } else {
                        callback.onValue(resultJSON.optString("err_msg", ""));
                    }
                } catch (JSONException e) {
                    // No err_code: not a reply this call understands.
                    callback.onValue("网络错误，请稍后重试");
                }
            }
        });
    }


    static public void fetchUserByAccount(final String account, final ValueCallback<WaUserInfoModel> callback) {
         String accountUrl = "https://api.chatservice.example/user/app/get/user/by/account";

         // Uri.encode escapes the account text so that characters such as & or spaces cannot split
         // the query.
         String request = accountUrl + "?" + "account=" + Uri.encode(account);

        HttpRequester.get(request, new HttpRequester.ResponseListener() {

            @Override
            public void done(Exception exception, String data) {
                JSONObject jsonObject = StringUtils.parseJsonObject(data);
                if (null==jsonObject) {
                    callback.onValue(null);
                    return;
                }

                // The parser's result goes to the callback as is, without the error-field check
                // that fetchIntroduction makes.
                WaUserInfoModel model = JsonModelParser.parse(WaUserInfoModel.class, jsonObject);

                callback.onValue(model);
            }
        });
    }

    static public void searchSessions(final String keywords, final ValueCallback<ArrayList<WaSearchResultModel>> callback) {
        String sessionSearchUrl = "https://api.chatservice.example/converse/group/session/search";

        // The same fixed group id is sent on every call.
        String group_id = "b66385254982d707a9b3ec742a9f8ff3";
        // With offset 0 and limit 10, only the first page is requested; no further pages are
        // fetched.
        int limit = 10, offset = 0;

        String request =  sessionSearchUrl + "?" +  "uid="+UserSession.getUid()
                       + "&group="+ group_id
                       + "&limit=" + limit
                       + "&offset=" + offset
                       + "&keywords=" + Uri.encode(keywords);



        HttpRequester.get(request, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception exception, String data) {
                JSONObject content = StringUtils.parseJsonObject(data);

                if (content == null) {
                    callback.onValue(null);
                    return;
                }

                try {
                    ArrayList<WaSearchResultModel> models = new ArrayList<WaSearchResultModel>();

                    // getJSONArray throws when "sessions" is missing, which sends null to the
                    // callback. An element that is not an object does the same through
                    // getJSONObject.
                    JSONArray array = content.getJSONArray("sessions");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        WaSearchResultModel model = JsonModelParser.parse(WaSearchResultModel.class, jsonObject);
                        // Entries the parser rejects are dropped, so the list can be shorter than
                        // the array. An empty array still yields an empty, non-null list, which
                        // callers can tell apart from the null of a failure.
                        if (model != null) {
                            models.add(model);
                        }
                    }
                    callback.onValue(models);
                }
                catch (JSONException e) {
                    callback.onValue(null);
                }
            }
        });
    }

    static public void searchUsers(final String keywords, final ValueCallback<ArrayList<WaUserInfoModel>> callback) {

        String userSearchUrl = "https://api.chatservice.example/profile/user/info/search/by/app_id";

        int limit = 10;
        int offset = 0;

        String urlRequest = userSearchUrl  + "?" + "uid=" + UserSession.getUid() +
                                                                    "&"
                                                                    + "limit=" + limit +
                                                                    "&"
                                                                    + "offset=" + offset
                                                                    + "&keywords=" + Uri.encode(keywords);

        HttpRequester.get(urlRequest, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception exception, String data) {

                // This endpoint replies with a bare JSON array rather than an object.
                JSONArray modelJsons = StringUtils.parseJsonArray(data);

                if (modelJsons == null) {
                    callback.onValue(null);
                    return;
                }
                try {
                    ArrayList<WaUserInfoModel> models = new ArrayList<WaUserInfoModel>();

                    for (int i = 0; i < modelJsons.length(); i++) {
                        JSONObject jsonObject = modelJsons.getJSONObject(i);
                        // Every element becomes a model through the constructor with no null
                        // filtering, so the list length matches the array length.
                        WaUserInfoModel model = new WaUserInfoModel(jsonObject);

                        models.add(model);
                    }
                    callback.onValue(models);

                } catch (JSONException e) {
                    callback.onValue(null);
                }

            }
        });
    }

    static public void openFriendList(Context ctx,int otherUid,String title){

        String friendListUrl = "https://api.chatservice.example/arena/user/friend/list";
           // Long.MAX_VALUE is sent as start_created_at where fetchFriendList sends the current
           // time, and the limit here is 20 rather than 200.
           String urlRequest = friendListUrl + "?"
                           + "uid=" + UserSession.getUid()
                           + "&" + "other_uid=" + otherUid
                           + "&" + "start_created_at=" + Long.MAX_VALUE
                           + "&&" + "limit=" + 20;

            HttpRequester.get(urlRequest, new HttpRequester.ResponseListener() {
                @Override
                public void done(Exception exception, String data) {
                    JSONObject content = StringUtils.parseJsonObject(data);
                    if (null == content) {
                        AppRouter.getInstance().showToast("网络错误，请稍后重试~");
                        return;
                    }
                    try {
                        // Both keys are read before visibility is checked, so a reply lacking
                        // "list" fails with the toast even when the friends are not public.
                        String visibility = content.getString("visibility");
                        JSONArray modelJsons = content.getJSONArray("list");

                        // The comparison is exact and case-sensitive, so any other value, "public"
                        // included, shows the not-public tip.
                        if (!"PUBLIC".equals(visibility)) {
                            AppRouter.getInstance().showTip("该用户没有公开好友");
                        } else {

                            UserFriendListView friendListView = new UserFriendListView(ctx, otherUid);
                            // Title and models are set before openView, so the view is complete
                            // when the router receives it.
                            friendListView.setTitle(title);
                            friendListView.setModels(modelJsons);
                            AppRouter.getInstance().openView(friendListView);
                        }
                    } catch (JSONException e) {
                        // No visibility or list: not a reply this call understands.
                        AppRouter.getInstance().showToast("网络错误，请稍后重试~");
                    }
                }
            });

    }

    static public void fetchFriendList(final int otherUid, final ErrorCallback<JSONArray> callback){
        // The current time in milliseconds serves as the start_created_at value, and limit 200
        // asks for one large page.
        long current = System.currentTimeMillis();
        String urlRequest = "https://api.chatservice.example/arena/user/friend/list?" + "uid=" + UserSession.getUid()
                + "&" + "other_uid=" + otherUid
                + "&" + "start_created_at=" + current
                + "&" + "limit=" + 200;

        HttpRequester.get(urlRequest, new HttpRequester.ResponseListener() {
                    @Override
                    public void done(Exception exception, String data) {
                        JSONObject content = StringUtils.parseJsonObject(data);
                        if (null == content) {
                            // When the body does not parse, the listener's exception is passed on
                            // with a null array.
                            callback.onComplete(exception, null);
                            return;
                        }

                        try {
                            JSONArray modelJsons = content.getJSONArray("list");

                            callback.onComplete(null, modelJsons);
                        } catch (Exception e) {
                            // A missing or non-array "list" raises JSONException, which becomes
                            // the callback's error.
                            callback.onComplete(e, null);
                        }
                    }
                });


    }

    /**
     * The parsed array is handed over with a null error. A transport failure passes the listener's
     * exception on with a null array, and an exception thrown while parsing becomes the error.
     */
    static public void fetchUserInfoList( final ErrorCallback<JSONArray> callback) {
         // start_registered_at is the current time in milliseconds, as in fetchFriendList.
         long current = System.currentTimeMillis();
        // other_uid is a fixed literal rather than a parameter, so every call sends the same
        // value.
        String urlRequest = "https://api.chatservice.example/profile/user/info/list/by/app_id?" + "uid=" + UserSession.getUid()
                + "&" + "other_uid=" + 136009
                + "&" + "start_registered_at=" + current
                + "&" + "limit=" + 200 ;

        HttpRequester.get(urlRequest,new HttpRequester.ResponseListener(){

                    @Override
                    public void done(Exception exception, String data) {
                        // The exception is checked before the body, so any data arriving alongside
                        // an exception is ignored.
                        if (exception != null) {
                            callback.onComplete(exception, null);
                            return;
                        }
                        try {
                            JSONArray users = StringUtils.parseJsonArray(data);
                            callback.onComplete(null, users);
                        }catch (Exception e){
                            callback.onComplete(e, null);
                        }
                    }
                });

    }




}
