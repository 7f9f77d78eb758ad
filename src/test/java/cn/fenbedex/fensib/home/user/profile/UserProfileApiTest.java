/*
 * Drives UserProfileApi against TestSupport's stub server, logged in as uid 1001 unless a test
 * switches user. One test uses a local HttpServer to produce malformed, error and partial replies.
 * Callbacks arrive asynchronously: call hands the callback a three-slot array and polls until slot
 * 2 is set. The page-opening methods are checked by polling the AppRouter top view for its class
 * and its visible texts.
 */
package cn.fenbedex.fensib.home.user.profile;

import static android.os.Looper.getMainLooper;
import static cn.fenbedex.fensib.TestSupport.findViewWithText;
import static cn.fenbedex.fensib.TestSupport.visibleTexts;
import static cn.fenbedex.fensib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.home.user.profile.friend.UserFriendListView;
import unnamed.UserCenter;
import unnamed.UserProfilePage;
import unnamed.UserProfileView;

@RunWith(RobolectricTestRunner.class)
public class UserProfileApiTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubServer();
        TestSupport.resetStub();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test starts as user 1001 with token tok-1001.
        login(1001);
    }

    private static void login(int uid) throws Exception {
        // Stores a uid and the token "tok-" + uid; switching it changes which user the following
        // API calls act as, as the friend test relies on.
        UserCenter.getInstance().saveUserInfo(new JSONObject().put("uid", uid).put("token", "tok-" + uid));
    }

    /** Runs a call whose callback fills out[0] and out[1] and sets out[2]; waits for it. */
    private static Object[] call(Consumer<Object[]> start) throws Exception {
        // out[2] is a separate done flag because out[0] and out[1] may be null on a finished call.
        Object[] out = new Object[3];
        start.accept(out);
        // Fails the test if the callback has not run within ten seconds.
        assertTrue(waitFor(() -> out[2] != null, 10000));
        return out;
    }

    private static boolean topShows(Class<?> page, String... texts) throws Exception {
        // Both the top page's class and all of the given texts must hold at the same poll.
        return waitFor(() -> page.isInstance(AppRouter.getInstance().getTopView())
                && visibleTexts(AppRouter.getInstance().getTopView()).containsAll(Arrays.asList(texts)), 10000);
    }

    @Test
    public void showsAUsersProfileOrTheError() throws Exception {
        UserProfileApi.showUserProfile(activity, 1002);
        assertTrue(topShows(UserProfileView.class, "李四", "数据分析，喜欢跑步"));
        // Relies on the profile page's content being its second child, with the avatar ImageView
        // first inside it.
        ViewGroup content = (ViewGroup) ((ViewGroup) AppRouter.getInstance().getTopView()).getChildAt(1);
        ImageView avatar = (ImageView) content.getChildAt(0);
        // The avatar loads asynchronously, so the test waits for it to become visible and get a
        // drawable.
        assertTrue("avatar", waitFor(() -> avatar.getVisibility() == View.VISIBLE && avatar.getDrawable() != null, 10000));

        UserProfilePage unknown = new UserProfilePage(activity);
        // A uid the stub does not know, so the page shows 用户不存在.
        unknown.setUid(999999);
        AppRouter.getInstance().open(unknown);
        assertTrue(topShows(UserProfilePage.class, "用户不存在"));
    }

    @Test
    public void fetchIntroductionReportsErrorsAndTakesAnyGroup() throws Exception {
        // Port 0 lets the OS pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The other_uid query value indexes the reply array: 1 is not JSON, 2 is an error
            // object, 3 is a user without a group, 4 is a full user with a group and flowers, and
            // 5 has none of the model's fields.
            String other = exchange.getRequestURI().getQuery().replaceAll(".*other_uid=(\\d+).*", "$1");
            String body = new String[] {"", "<html>", "{\"error\":{\"code\":5,\"message\":\"资料暂不可见\"}}",
                "{\"uid\":3,\"name\":\"甲\",\"desc\":\"\"}",
                "{\"uid\":4,\"name\":\"乙\",\"flowers\":[7],\"group\":{\"id\":\"g\",\"group\":\"乙的群\"}}", "{\"x\":1}"}[Integer.parseInt(other)];
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Points the app's requests at this local server for the rest of the try block.
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Object[] notJson = call(out -> UserProfileApi.fetchIntroduction(1, (m, e) -> { out[0] = m; out[1] = e; out[2] = 1; }));
            // A reply that is not JSON yields a null model and the generic network error.
            assertEquals(Arrays.asList(null, "网络错误，请稍后重试"), Arrays.asList(notJson[0], notJson[1]));
            Object[] error = call(out -> UserProfileApi.fetchIntroduction(2, (m, e) -> { out[0] = m; out[1] = e; out[2] = 1; }));
            // The server's own error message is passed through to the callback.
            assertEquals(Arrays.asList(null, "资料暂不可见"), Arrays.asList(error[0], error[1]));

            // This callback leaves out[1] unset, since only the model is checked.
            Object[] ok = call(out -> UserProfileApi.fetchIntroduction(4, (m, e) -> { out[0] = m; out[2] = 1; }));
            WaProfileRequestModel model = (WaProfileRequestModel) ok[0];
            // mFlowers.get(0) is the 7 from "flowers":[7], and mGroup is the inner "group" string
            // of the group object.
            assertEquals("乙|乙的群|7", model.mName + "|" + model.mGroupModel.mGroup + "|" + model.mFlowers.get(0));
            // Without a group the user still comes back; with none of the model's fields, the error.
            Object[] noGroup = call(out -> UserProfileApi.fetchIntroduction(3, (m, e) -> { out[0] = m; out[1] = e; out[2] = 1; }));
            // With no group object, mGroupModel is null and the error is null.
            assertEquals("甲|null|null", ((WaProfileRequestModel) noGroup[0]).mName + "|" + ((WaProfileRequestModel) noGroup[0]).mGroupModel + "|" + noGroup[1]);
            Object[] noModel = call(out -> UserProfileApi.fetchIntroduction(5, (m, e) -> { out[0] = m; out[1] = e; out[2] = 1; }));
            assertEquals(Arrays.asList(null, "网络错误，请稍后重试"), Arrays.asList(noModel[0], noModel[1]));
        } finally {
            // Stops the local server and starts the stub again so that later tests use the stub.
            server.stop(0);
            TestSupport.startStubServer();
        }
    }

    @Test
    public void anAcceptedApplicationMakesFriendsUntilDeleted() throws Exception {
        login(1007);
        // The request is sent as 1007 and accepted below as 136009; the callback value is null at
        // each step here.
        assertNull(call(out -> UserProfileApi.sendFriendApplication(136009, v -> { out[0] = v; out[2] = 1; }))[0]);
        login(136009);
        assertNull(call(out -> UserProfileApi.acceptFriendApplication(1007, v -> { out[0] = v; out[2] = 1; }))[0]);
        // After acceptance each user appears in the other's friend list.
        assertTrue(friendsOf(136009).contains("\"uid\":1007"));
        assertTrue(friendsOf(1007).contains("\"uid\":136009"));

        // Still logged in as 136009, so this removes 1007 from that user's friends, reporting code
        // 0 and no message.
        Object[] deleted = call(out -> UserProfileApi.deleteFriend(1007, (code, msg) -> { out[0] = code; out[1] = msg; out[2] = 1; }));
        assertEquals(Arrays.asList(0, null), Arrays.asList(deleted[0], deleted[1]));
        assertTrue(!friendsOf(136009).contains("\"uid\":1007"));
    }

    /** The friends of uid, as fetchFriendList hands them. */
    private static String friendsOf(int uid) throws Exception {
        // String.valueOf turns the list into text, so callers can search it for "\"uid\":…".
        return String.valueOf(call(out -> UserProfileApi.fetchFriendList(uid, (e, list) -> { out[0] = list; out[2] = 1; }))[0]);
    }

    @Test
    public void fetchUserByAccountFindsAUser() throws Exception {
        WaUserInfoModel user = (WaUserInfoModel) call(out -> UserProfileApi.fetchUserByAccount("lisi_data", v -> { out[0] = v; out[2] = 1; }))[0];
        assertEquals("1002|李四", user.getUserId() + "|" + user.getNickName());
        // An account containing query characters finds no user and yields null.
        assertNull(call(out -> UserProfileApi.fetchUserByAccount("nobody&x=1", v -> { out[0] = v; out[2] = 1; }))[0]);
    }

    @Test
    public void openFriendListShowsAPublicListWhoseRowsOpenProfiles() throws Exception {
        UserProfileApi.openFriendList(activity, 1004, "阿明的好友");
        assertTrue(topShows(UserFriendListView.class, "阿明的好友", "张三", "李四"));
        // Lets 600 ms of main-looper work run before the row is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        View row = findViewWithText(AppRouter.getInstance().getTopView(), "李四");
        ((View) row.getParent()).performClick();
        assertTrue(topShows(UserProfilePage.class, "李四", "数据分析，喜欢跑步"));

        UserProfileApi.openFriendList(activity, 1002, "李四的好友");
        assertTrue(waitFor(() -> "该用户没有公开好友".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A user without public friends only raises a toast; the profile page opened above stays
        // on top.
        assertTrue(AppRouter.getInstance().getTopView() instanceof UserProfilePage);
    }

    @Test
    public void openFansGroupAndOpenGroupOpenTheGroupPage() throws Exception {
        UserProfileApi.openFansGroup(activity, 1001);
        // View.class accepts any page, so only the visible texts decide.
        assertTrue(topShows(View.class, "张三的粉丝群", "群成员（3人）", "张三和朋友们"));
        FansGroupManager.getInstance().openGroup(activity, "周末读书会");
        assertTrue(topShows(View.class, "周末读书会", "群成员（3人）", "每周读一本书"));
    }
}
