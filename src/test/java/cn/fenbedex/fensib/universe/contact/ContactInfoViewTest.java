/*
 * Starts each test at the contacts home (ContactView) as uid 1001 against TestSupport's stub
 * server. It taps rows by their visible text and reads row values from the InfoItemView around
 * each title. It checks what the server stored through GET /user/get?uid=1001. Failure and empty
 * cases come from pointing FENSIB_SERVER at a port with no listener, or at a one-off HttpServer,
 * and most of these tests set it back to the stub afterwards. Helpers poll with
 * TestSupport.waitFor because saves and loads finish asynchronously.
 */
package cn.fenbedex.fensib.universe.contact;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.WaPictureSelectActivity;
import cn.fenbedex.fensib.activity.InfoItemView;
import cn.fenbedex.fensib.home.user.ProfileEditView;
import cn.fenbedex.fensib.home.user.WaOccupationPickView;
import unnamed.StringUtils;
import unnamed.UserCenter;
import unnamed.UserProfileManager;

/** The card pages as reached from the contacts home: a friend's card and 填写资料. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ContactInfoViewTest {

    /**
     * The stub's base URL, used for direct requests and for restoring FENSIB_SERVER.
     */
    private String server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startStubServer();
        TestSupport.resetStub();
        UserCenter.getInstance().saveUserInfo(new JSONObject("{\"uid\":1001,\"token\":\"tok-1001\"}"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fast-click guard is static: this call moves its last click to this test's clock.
        StringUtils.isFastClick();
        AppRouter.getInstance().pushView(new ContactView(activity));
        // Waits until the contact list has loaded both 王五 and 张三, since the tests tap them or
        // 我的名片.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(top(), "王五") != null
                && TestSupport.findViewWithText(top(), "张三") != null, 5000));
    }

    @Test
    public void friendCardShowsTheServersValuesAndPreviewsTheAvatar() throws Exception {
        tap("王五");
        // The card loads asynchronously; a filled city row marks it as loaded.
        assertTrue(TestSupport.waitFor(() -> top() instanceof ContactInfoView && "广州".equals(row("城市")), 5000));
        assertTrue(TestSupport.visibleTexts(top()).contains("增长黑盒"));
        assertEquals("王五", row("姓名"));
        assertEquals("TA还没有简介", row("简介"));
        assertEquals("教育", row("行业"));
        assertEquals("南山教育", row("公司"));
        assertEquals("暂无", row("岗位"));
        assertEquals("wangwu_gz", row("微信号"));

        idle();
        // The first clickable ImageView on the card is the avatar, and tapping it opens a preview
        // page whose first child is an ImageView.
        clickable(top(), ImageView.class).performClick();
        View preview = top();
        assertFalse(preview instanceof ContactInfoView);
        assertTrue(((ViewGroup) preview).getChildAt(0) instanceof ImageView);

        // A PRIVATE WeChat id is hidden from other users.
        TestSupport.request("POST", server + "/profile/user/weixin/account/visibility/put?token=tok-1003",
                "{\"weixin_visibility\":\"PRIVATE\"}");
        // Two steps back: first the preview, then the old card.
        AppRouter.getInstance().goBack();
        AppRouter.getInstance().goBack();
        tap("王五");
        assertTrue(TestSupport.waitFor(() -> top() instanceof ContactInfoView && "用户未公开".equals(row("微信号")), 5000));

        // A friend who cannot be loaded: the error shows and the card stays.
        ContactInfoView unknown = new ContactInfoView(activity, 1);
        // 999999 is unknown to the stub, so loading fails with 用户不存在.
        unknown.setFriendModel(999999);
        AppRouter.getInstance().pushView(unknown);
        assertTrue(TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(top() == unknown);
    }

    @Test
    public void editorsSaveEachFieldToTheServerAndTheRow() throws Exception {
        openMyCard();
        // Each entry holds a row title, the new value and the key under which the server stores
        // it.
        String[][] fields = {{"姓名", "张三丰", "name"}, {"简介", "新的简介", "desc"},
                {"微信号", "zs_2024", "weixin_account"}, {"公司", "新星科技", "company"}};
        for (String[] field : fields) {
            tap(field[0]);
            assertTrue(top() instanceof ProfileEditView);
            input().setText(field[1]);
            tap("保存");
            // Saving returns to the card, and the row and the stored value must both show the new
            // text.
            assertTrue(field[0], TestSupport.waitFor(() -> top() instanceof ContactInfoView
                    && field[1].equals(row(field[0])) && field[1].equals(stored(field[2])), 5000));
        }
    }

    @Test
    public void editorRulesRefuseBadInputAndSaveNothing() throws Exception {
        openMyCard();
        tap("姓名");
        input().setText("");
        tap("保存");
        assertEquals("姓名不得为空", ShadowToast.getTextOfLatestToast());
        input().setText("张三");
        tap("保存");
        assertEquals("未修改姓名哦~", ShadowToast.getTextOfLatestToast());
        // Seventeen characters are typed but only sixteen are kept.
        input().setText("一二三四五六七八九十一二三四五六七");
        assertEquals(16, input().length());
        tap("取消");

        tap("微信号");
        // A WeChat id starting with a digit is refused.
        input().setText("1abcdef");
        tap("保存");
        assertEquals("请输入正确的微信号", ShadowToast.getTextOfLatestToast());
        // The Chinese characters and the emoji (a surrogate pair) are dropped as typed, leaving
        // "abcd".
        input().setText("ab中文\uD83D\uDE00cd");
        assertEquals("abcd", input().getText().toString());
        tap("取消");

        tap("简介");
        // 1001 'x' characters are typed and capped at 1000.
        input().setText(new String(new char[1001]).replace('\0', 'x'));
        assertEquals(1000, input().length());
        tap("取消");
        // Waits so that any save wrongly started would have reached the server before the checks
        // below.
        TestSupport.waitFor(() -> false, 300);
        assertEquals("张三", stored("name"));
        assertEquals("zhangsan_01", stored("weixin_account"));
        assertEquals("张三", row("姓名"));
    }

    @Test
    public void visibilityChoicePostsAndShowsInTheRow() throws Exception {
        openMyCard();
        assertEquals("可见", row("微信号是否公开可见"));
        tap("微信号是否公开可见");
        assertTrue(top() instanceof WeChatVisibilityView);
        tap("微信号隐藏");
        // A second choice made before the popup closes changes nothing, so PRIVATE must be what is
        // stored.
        tap("微信号公开");   // a second tap before the popup closes changes nothing
        assertTrue(TestSupport.waitFor(() -> top() instanceof ContactInfoView
                && "不可见".equals(row("微信号是否公开可见")) && "PRIVATE".equals(stored("weixin_visibility")), 5000));
        // After another 1.5 s the card is still on top, so nothing delayed opened a page.
        TestSupport.waitFor(() -> false, 1500);
        assertTrue(top() instanceof ContactInfoView);
        tap("微信号是否公开可见");
        tap("微信号公开");
        assertTrue(TestSupport.waitFor(() -> top() instanceof ContactInfoView
                && "可见".equals(row("微信号是否公开可见")) && "PUBLIC".equals(stored("weixin_visibility")), 5000));
    }

    @Test
    public void cityPickerPostsTheChosenCity() throws Exception {
        openMyCard();
        tap("城市");
        assertFalse(top() instanceof ContactInfoView);
        tap("广东");
        tap("深圳");
        assertTrue(TestSupport.waitFor(() -> top() instanceof ContactInfoView
                && "深圳".equals(row("城市")) && "深圳".equals(stored("city")), 5000));

        // With no server the save tells of the failure.
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + closedPort());
        tap("城市");
        tap("广东");
        tap("广州");
        assertTrue(TestSupport.waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        System.setProperty("FENSIB_SERVER", server);
    }

    @Test
    public void industryPickerPostsTheChoiceAndTheReloadedCardKeepsIt() throws Exception {
        openMyCard();
        tap("行业");
        assertTrue(top() instanceof WaOccupationPickView);
        List<String> texts = TestSupport.visibleTexts(top());
        // The ✓ text comes right after 互联网, marking it as the current industry.
        assertEquals(texts.indexOf("互联网") + 1, texts.indexOf("✓"));
        tap("金融");
        // The picker closes at once and the row updates before the server has stored the choice.
        assertTrue(top() instanceof ContactInfoView);
        assertEquals("金融", row("行业"));
        assertTrue(TestSupport.waitFor(() -> "金融".equals(stored("career_text")), 5000));
        tap("行业");
        tap("教育");
        assertEquals("教育", row("行业"));
        assertTrue(TestSupport.waitFor(() -> "教育".equals(stored("career_text")), 5000));

        // 保存 on the card closes it and returns to ContactView; reopening the card shows the value
        // as reloaded.
        tap("保存");
        assertTrue(top() instanceof ContactView);
        TestSupport.waitFor(() -> false, 500);
        openMyCard();
        assertEquals("教育", row("行业"));
    }

    @Test
    public void positionListChecksOnlyTheChosenOneAndPostsIt() throws Exception {
        openMyCard();
        // No server: the list offers a retry, which loads it once the server is back.
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + closedPort());
        tap("岗位");
        // With no server the position list shows a retry prompt instead of rows.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(top(), "加载失败，点击重试") != null, 5000));
        System.setProperty("FENSIB_SERVER", server);
        tap("重试");
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(top(), "设计师") != null, 5000));
        // Only the current position, 产品经理, is checked.
        assertEquals("[产品经理]", checked(top()).toString());
        // A save that does not reach the server says so.
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + closedPort());
        tap("运营");
        // A failed save raises the network error toast, and the list checks nothing new.
        assertTrue(TestSupport.waitFor(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        System.setProperty("FENSIB_SERVER", server);
        tap("设计师");
        // After a successful tap only 设计师 is checked.
        assertEquals("[设计师]", checked(top()).toString());
        assertTrue(TestSupport.waitFor(() -> "设计师".equals(stored("company_position")), 5000));
        AppRouter.getInstance().goBack();
        assertEquals("设计师", row("岗位"));

        // A one-off server that answers every request with an empty list, so the page shows 空空如也~.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{\"err_code\":0,\"list\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        try {
            System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + empty.getAddress().getPort());
            tap("岗位");
            assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(top(), "空空如也~") != null, 5000));
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void avatarTapsStartThePickerAndThePickedPictureIsPosted() throws Exception {
        openMyCard();
        tap("点击修改头像");
        // Tapping the avatar text starts WaPictureSelectActivity.
        assertEquals(WaPictureSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        idle();
        // Tapping the avatar image starts the picker as well.
        clickable(top(), ImageView.class).performClick();
        assertEquals(WaPictureSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A closed card stops listening: only the open one, whose picker was opened, reports the task.
        AppRouter.getInstance().goBack();
        openMyCard();
        tap("点击修改头像");
        String picked = server + "/avatar/picked.png";
        UserProfileManager.getInstance().setAvatarUrl(picked);
        // Setting the picked URL is what posts the avatar to the server.
        assertTrue(TestSupport.waitFor(() -> picked.equals(stored("avatar")), 5000));
        // Only one TaskCenter log entry appears, from the card that opened the picker.
        assertEquals(1, ShadowLog.getLogsForTag("TaskCenter").size());
    }

    @Test
    public void saveConfirmsClosesAndReloadsCardAndList() throws Exception {
        openMyCard();
        // Changes 1001's name and 1005's company directly on the server, so the checks below can
        // only pass if 保存 reloads both the card and the list.
        TestSupport.request("POST", server + "/profile/user/name/put?token=tok-1001", "{\"name\":\"张三改\"}");
        TestSupport.request("POST", server + "/profile/user/company/put?token=tok-1005", "{\"company\":\"新公司X\"}");
        tap("保存");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.waitFor(() -> top() instanceof ContactView
                && TestSupport.findViewWithText(top(), "张三改") != null
                && TestSupport.findViewWithText(top(), "新公司X") != null, 5000));
    }

    private static int closedPort() throws Exception {
        // Binds a free port and closes the socket on return, so nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static View top() {
        return AppRouter.getInstance().getTopView();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps the view showing text on the top page (or the nearest clickable parent). */
    private static void tap(String text) {
        // Idles before and after the click so posted work from the last step and from this tap has
        // run.
        idle();
        View view = TestSupport.findViewWithText(top(), text);
        assertNotNull(text, view);
        // Climbs from the text to the nearest ancestor that has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private void openMyCard() throws Exception {
        tap("我的名片");
        assertTrue(top() instanceof ContactInfoView);
        assertEquals("张三", row("姓名"));
    }

    /** The value of the card row titled title on the top page, or null. */
    private static String row(String title) {
        TextView view = TestSupport.findViewWithText(top(), title);
        // Returns null when the title is missing or its parent is not an InfoItemView.
        return view == null || !(view.getParent() instanceof InfoItemView) ? null
                : ((InfoItemView) view.getParent()).getValueText();
    }

    private String stored(String key) {
        try {
            // getString throws on a missing key, and any failure here yields null, which lets
            // waitFor keep polling.
            return new JSONObject(TestSupport.request("GET", server + "/user/get?uid=1001", null)).getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    private static EditText input() {
        return clickable(top(), EditText.class);
    }

    private static <T extends View> T clickable(View view, Class<T> type) {
        // An EditText counts without a click listener, because input fields are found through this
        // same search.
        if (type.isInstance(view) && (view.hasOnClickListeners() || view instanceof EditText)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = clickable(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the checked rows under view. */
    private static List<String> checked(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            // A checked row is represented by its first visible text.
            out.add(TestSupport.visibleTexts(view).get(0));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Rows that are not checked are searched for checked rows inside them.
                out.addAll(checked(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
