/*
 * Robolectric tests drive MainActivity's login screen through its views alone. start() builds the
 * activity and keeps its decor view; buttons are found by their text and tapped through click(),
 * and inputs are found by their hint. Results are read from toasts, button labels, AppRouter's top
 * view, UserSession and UserCenter. setUp starts and resets TestSupport's stub server and logs the
 * user out, so each test begins logged out, and requestCode reads a phone's code back from the
 * stub's SMS outbox. One test swaps in an in-process HttpServer whose login, register and session
 * replies are set before each tap by submit, then calls startStubServer again.
 */
package cn.fenbedex.fensib.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.universe.contact.ContactView;
import unnamed.StringUtils;
import unnamed.UserCenter;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    /**
     * The server handler reads these, and the test thread writes them; every single quote is
     * turned into a double quote before sending, and a path matching none of the three gets "[]".
     */
    private final String[] replies = new String[3];   // the in-test server's login, register and session replies
    /**
     * Base URL of the stub, joined with paths such as /sms/outbox and /user/get for direct
     * requests that bypass the UI.
     */
    private String stub;
    /**
     * Decor view of the newest activity; each start() replaces it, so the finders search only the
     * screen built last.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startStubServer();
        TestSupport.resetStub();
        // Uid 0 and an empty token, so a login saved by an earlier test does not carry over.
        UserSession.set(0, "");
        UserCenter.getInstance().setLoggedIn(false);
        StringUtils.isFastClick();   // the guard's last click: now, not a later time of an earlier test
    }

    private void start() {
        // setup() runs the activity through its lifecycle until it is visible, so the views exist
        // and can be searched at once.
        root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    }

    /** The start screen. */
    @Test
    public void startScreenSwapsItsLabelAfter300ms() {
        // Advances the clock 600 ms past setUp's call to the click guard, the same gap click()
        // leaves before every tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // The time is taken before start(), and the wait below is measured from it.
        long created = SystemClock.uptimeMillis();
        start();
        // Idles whatever remains of 299 ms after start() has moved the clock; if start() took 10
        // ms, it idles 289 ms, one millisecond before the swap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 299 - SystemClock.uptimeMillis()));
        // A tap on the button before the swap submits nothing (it would tip 手机号不能为空).
        ((View) TestSupport.findViewWithText(root, "进入圈子").getParent()).performClick();
        // No toast at all, so the early tap reached no submit step.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The clock is now at least 339 ms past the time taken before start(), so the label has
        // swapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(40));   // 300 ms after the first frame
        assertNotNull(TestSupport.findViewWithText(root, "登录/注册"));
        List<String> texts = TestSupport.visibleTexts(root);
        // The assertion message prints every visible text if the footer words are missing.
        assertTrue(texts.toString(), texts.contains("powered by") && texts.contains("星海数据"));
        assertNotNull(field("请输入手机号"));
        assertNotNull(field("请输入验证码"));
    }

    /** Request a code. */
    @Test
    public void requestsACodeAndCountsDown() throws Exception {
        start();
        TextView button = TestSupport.findViewWithText(root, "获取验证码");
        click("获取验证码");
        // With an empty phone field the tip comes straight away, with no wait.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        field("请输入手机号").setText("123");
        click("获取验证码");
        // "123" fails the format check; waitFor polls for up to 5000 ms, and the label stays
        // unchanged because no countdown starts.
        assertTrue(TestSupport.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("获取验证码", button.getText().toString());

        assertTrue(requestCode("13800000001").matches("\\d{6}"));
        // requestCode has already seen the (60s) label, so the button is disabled from here on.
        assertFalse(button.isClickable());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(55));
        // After 55 more seconds the label shows a single digit of seconds left in the countdown.
        assertTrue(button.getText().toString().matches("获取验证码\\(\\ds\\)"));
        assertFalse(button.isClickable());
        // Six more seconds carry the clock past 60 s, so the plain label and clickability come
        // back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    /** Log in with the issued code; the empty-field tips and a wrong code first. */
    @Test
    public void logsInWithTheIssuedCode() throws Exception {
        start();
        click("登录/注册");
        // The phone is checked before the code, so the phone tip comes first when both fields are
        // empty.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        String code = requestCode("13800000001");
        click("登录/注册");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // A wrong code that cannot match the issued one: 111111 if the stub issued 000000,
        // otherwise 000000.
        field("请输入验证码").setText(code.equals("000000") ? "111111" : "000000");
        click("登录/注册");
        // The error toast must arrive and the submit label must be back, so a second attempt is
        // possible.
        assertTrue(TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())
                && TestSupport.findViewWithText(root, "登录/注册") != null, 5000));

        field("请输入验证码").setText(code);
        click("登录/注册");
        // The stub answers this phone with uid 1001 and token tok-1001, checked below.
        assertTrue(TestSupport.waitFor(() -> AppRouter.getInstance().getTopView() instanceof ContactView, 5000));
        assertEquals(1001, UserSession.getUid());
        assertEquals("tok-1001", UserSession.getToken());
        assertTrue(UserCenter.getInstance().isLoggedIn());
    }

    /** A phone the server does not know gets 1009 and registers with the same code. */
    @Test
    public void aNewPhoneRegistersAndLogsIn() throws Exception {
        start();
        field("请输入验证码").setText(requestCode("13712345678"));
        click("登录/注册");
        assertTrue(TestSupport.waitFor(() -> AppRouter.getInstance().getTopView() instanceof ContactView, 5000));
        // with_phone=1 asks the stub for the phone in the record of the uid just saved in the
        // session.
        JSONObject user = new JSONObject(TestSupport.request("GET", stub + "/user/get?with_phone=1&uid=" + UserSession.getUid(), null));
        assertEquals("13712345678", user.getString("phone"));
        // The default name is 用户 followed by the phone's last four digits: 13712345678 gives
        // 用户5678.
        assertEquals("用户5678", user.getString("name"));
    }

    /** parseResponseCode's branches (-1, other codes, 1009/1005, 0), the replies from an in-test server. */
    @Test
    public void handlesEachLoginReplyCode() throws Exception {
        final List<String> paths = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            // Routes by path suffix to the three reply slots; register and login share the rest of
            // the path with no further check.
            String body = path.endsWith("/session/open") ? replies[2]
                    : path.endsWith("/login/code") ? replies[0] : path.endsWith("/register/code") ? replies[1] : "[]";
            byte[] bytes = body.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The app's server base is taken from this property, so every request from now on goes to
        // the handler above.
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            start();
            // A session without a uid, as on a fresh start: the attempt ends, the label comes back.
            Field sessionUid = UserCenter.class.getDeclaredField("sessionUid");
            sessionUid.setAccessible(true);
            sessionUid.setInt(UserCenter.getInstance(), 0);
            replies[2] = "{'err_no':0,'result':{'uid':0}}";
            submit(null, null, "网络可能不太好");
            assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(root, "登录/注册") != null, 2000));
            // Later session replies carry a cookie and uid 5, so each following submit reaches the
            // login reply.
            replies[2] = "{'err_no':0,'result':{'cookie':'sid=1','uid':5}}";
            // -1: a nonzero err_no gives the result's err_msg, no err_no the generic text; the label comes back.
            submit("{'err_no':1,'result':{'err_code':1002,'err_msg':'验证码已失效'}}", null, "验证码已失效");
            assertNotNull(TestSupport.findViewWithText(root, "登录/注册"));
            submit("{'status':0}", null, "网络可能不太好");
            assertNotNull(TestSupport.findViewWithText(root, "登录/注册"));
            // 1009: its err_msg, then registering with the same code; that reply's -1 gives its err_msg.
            submit("{'err_no':0,'result':{'err_code':1009,'err_msg':'该手机号尚未注册'}}",
                    "{'err_no':1,'result':{'err_msg':'注册失败'}}", "注册失败");
            assertTrue(ShadowToast.showedToast("该手机号尚未注册"));
            // Another code: its err_msg, no registration, still on the login screen with the label back.
            submit("{'err_no':0,'result':{'err_code':1003,'err_msg':'操作太频繁'}}", null, "操作太频繁");
            assertNotNull(TestSupport.findViewWithText(root, "登录/注册"));
            // Across all the submits, only the 1009 reply led to a register call; 1003 did not.
            assertEquals(1, paths.stream().filter(p -> p.endsWith("/register/code")).count());
            assertTrue(AppRouter.getInstance().getTopView() instanceof LoginView);
            // 1005: no toast, registers and logs in.
            start();
            submit("{'err_no':0,'result':{'err_code':1005,'err_msg':'未注册'}}", "{'err_no':0,'result':{'uid':77,'token':'t'}}", null);
            // Uid 77 comes from the register reply, proving that 1005 went on to register.
            assertTrue(TestSupport.waitFor(() -> UserSession.getUid() == 77, 5000));
            assertFalse(ShadowToast.showedToast("未注册"));
            // 0 (err_code 0 or none): logged in, the screen opens.
            start();
            // err_code 0 logs in from the login reply alone, with no register call.
            submit("{'err_no':0,'result':{'err_code':0,'uid':79,'token':'t-79'}}", null, null);
            assertTrue(TestSupport.waitFor(() -> UserSession.getUid() == 79
                    && AppRouter.getInstance().getTopView() instanceof ContactView, 5000));
        } finally {
            // Stop with no delay, then start the stub again as setUp does, so later tests are not
            // left on the stopped server.
            server.stop(0);
            TestSupport.startStubServer();
        }
    }

    /** Taps 登录/注册 with these replies and waits for the toast, if one is given. */
    private void submit(String login, String register, String toast) throws Exception {
        // Clears the last toast, so a toast left over from the previous submit cannot satisfy the
        // wait below.
        ShadowToast.reset();
        replies[0] = login;
        replies[1] = register;
        // Fixed phone and code; the in-test server does not look at them, only at the path.
        field("请输入手机号").setText("13800000009");
        field("请输入验证码").setText("123456");
        click("登录/注册");
        // With a null toast, nothing is waited for; the caller checks the outcome itself.
        assertTrue(toast == null || TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Types the phone, taps 获取验证码 and returns the code from the stub's SMS outbox. */
    private String requestCode(String phone) throws Exception {
        field("请输入手机号").setText(phone);
        click("获取验证码");
        // Waiting for the (60s) label shows the request was accepted before the outbox is read.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(root, "获取验证码(60s)") != null, 5000));
        return new JSONObject(TestSupport.request("GET", stub + "/sms/outbox?phone=" + phone, null)).getString("code");
    }

    private void click(String text) {
        // Runs pending main-thread work and moves the clock 600 ms, so the click guard does not
        // swallow back-to-back taps.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        View view = TestSupport.findViewWithText(root, text);
        // The text may sit in a child TextView of the clickable layout, so this climbs to the
        // first ancestor with a listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private EditText field(String hint) {
        return find(root, hint);
    }

    /**
     * Depth-first search that returns the first EditText whose hint matches, or null; a missing
     * hint compares as "null" through String.valueOf.
     */
    private static EditText find(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        EditText found = null;
        // The loop ends as soon as a child's subtree yields a match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), hint);
        }
        return found;
    }
}
