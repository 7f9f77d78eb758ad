/*
 * Robolectric tests of the contacts home, ContactView, run against the stub server from
 * TestSupport. They cover the pinyin order and fields of friend rows, the empty placeholder and
 * retry after a failed load, the banner for an incomplete own card, the new-friend and add-friend
 * flows, reloading after a card page closes, the sort itself and the first layout of MyCardView.
 * Each test starts and resets the stub in setUp. The app finds its server through the
 * FENSIB_SERVER system property, which some tests point elsewhere. The static tap helper is also
 * used by ContactPickerViewTest.
 */
package cn.fenbedex.fensib.universe.contact;

import static android.os.Looper.getMainLooper;
import static cn.fenbedex.fensib.TestSupport.findViewWithText;
import static cn.fenbedex.fensib.TestSupport.visibleTexts;
import static cn.fenbedex.fensib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.activity.LoginView;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.framework.yang.json.JsonModelParser;
import cn.fenbedex.fensib.universe.contact.new_friend.NewFriendView;
import unnamed.AddFriendView;
import unnamed.UserCenter;
import unnamed.ViewUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ContactViewTest {

    /**
     * Base address returned by startStubServer; direct requests are built on it, and FENSIB_SERVER
     * is set back to it after a test points the app elsewhere.
     */
    private String stub;

    @Before
    public void setUp() throws Exception {
        stub = TestSupport.startStubServer();
        TestSupport.resetStub();
    }

    /** Logs in as uid and opens the contacts home as MainActivity does after login. */
    static ContactView open(int uid, boolean home) throws Exception {
        // The token is always tok- followed by the uid, the same form that put and the direct
        // requests send, so the app and the test act as the same stub user.
        UserCenter.getInstance().saveUserInfo(new JSONObject("{\"uid\":" + uid + ",\"token\":\"tok-" + uid + "\"}"));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactView view = new ContactView(activity, home);
        AppRouter.getInstance().pushView(view);
        AppRouter.getInstance().closeViews(LoginView.class);
        return view;
    }

    /**
     * Reads names from the adapter in its own order, so the result is the sorted list, including
     * rows scrolled out of sight.
     */
    static List<String> names(ContactView view) {
        List<String> names = new ArrayList<>();
        for (ContactItem item : view.getBaseContactView().getContactRecycleView().getAdapter()) {
            names.add(item.getDisplayName());
        }
        return names;
    }

    /** Taps the nearest clickable view at or above the one showing text, past the fast-click window. */
    static void tap(View root, String text) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        View view = findViewWithText(root, text);
        assertTrue("no view shows " + text, view != null);
        // The text usually sits in a child of the clickable row, so the loop climbs parents until
        // one has a click listener; it assumes such an ancestor exists.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The parent of the name's view is taken as the row, so the list holds every visible field of
     * that contact.
     */
    private List<String> rowTexts(View root, String name) {
        return visibleTexts((View) findViewWithText(root, name).getParent());
    }

    private void put(String path, int uid, String body) throws Exception {
        // Changes server data directly, outside the app, using the token of the given uid.
        TestSupport.request("POST", stub + path + "?token=tok-" + uid, body);
    }

    @Test
    public void friendListIsSortedByPinyinWithEachRowsFields() throws Exception {
        ContactView view = open(1001, true);
        // 9号技师 sorts last, so once it shows the whole list has arrived.
        assertTrue(waitFor(() -> findViewWithText(view, "9号技师") != null, 8000));

        // Worked order: Alice and 阿明 share a; 老周 and 李四 share l, with lao before li; then 王五 and
        // 小助手; and the row starting with a digit goes last.
        assertEquals(Arrays.asList("Alice", "阿明", "老周", "李四", "王五", "小助手", "9号技师"), names(view));
        assertEquals(Arrays.asList("老周", "北京", "文化传媒", "九州传媒", "市场", "市场推广"), rowTexts(view, "老周"));
        // The same six slots for 王五 end in 暂无 and TA还没有留下简介, where 老周's row ends in 市场 and 市场推广.
        assertEquals(Arrays.asList("王五", "广州", "教育", "南山教育", "暂无", "TA还没有留下简介"), rowTexts(view, "王五"));
    }

    @Test
    public void noFriendsShowsThePlaceholderAndAFailedLoadRetries() throws Exception {
        // uid 1007 has no friends in the stub, so the placeholder text shows instead of a list.
        ContactView lonely = open(1007, true);
        assertTrue(waitFor(() -> findViewWithText(lonely, "暂无任何好友，先去添加好友吧~") != null, 8000));

        int closed;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so every request the app sends to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + closed);
        ContactView view = open(1001, true);
        assertTrue(waitFor(() -> findViewWithText(view, "加载失败，点击重试") != null, 8000));

        // The stub is restored before the retry, so the second load succeeds.
        System.setProperty("FENSIB_SERVER", stub);
        tap(view, "重试");
        assertTrue(waitFor(() -> findViewWithText(view, "Alice") != null, 8000));
        // After a good load the header rows show as well: my card, the user's own name and add
        // friend.
        assertTrue(visibleTexts(view).containsAll(Arrays.asList("我的名片", "张三", "添加朋友")));
        assertNull(findViewWithText(view, "加载失败，点击重试"));
    }

    @Test
    public void incompleteCardShowsTheBannerUntilTheEditorCloses() throws Exception {
        // uid 1003's card is incomplete in the stub, so the banner shows and the friend list stays
        // empty.
        ContactView view = open(1003, true);
        // isShown is also required, so the wait ends on the list view and not while a loading
        // screen covers it.
        assertTrue(waitFor(() -> findViewWithText(view, "去完善") != null && view.getBaseContactView().isShown(), 8000));
        assertTrue(visibleTexts(view).containsAll(Arrays.asList("我的名片", "王五", "广州", "南山教育", "还没有留下简介",
                "完善个人信息，查看更多增长同行的名片")));
        assertTrue(names(view).isEmpty());
        assertNull(findViewWithText(view, "张三"));

        // 去完善 opens the user's own card page.
        tap(view, "去完善");
        assertTrue(AppRouter.getInstance().getTopView() instanceof ContactInfoView);
        // Filling in the intro, position and weixin visibility on the server while the card page
        // is open is what makes the card complete.
        put("/user/app/update/descr", 1003, "{\"descr\":\"教育产品经理\"}");
        put("/profile/user/company/position/put", 1003, "{\"company_position\":\"运营\"}");
        put("/profile/user/weixin/account/visibility/put", 1003, "{\"weixin_visibility\":\"PUBLIC\"}");
        // Closing the card page triggers the reload that brings the friends in.
        AppRouter.getInstance().goBack();

        // 张三 now appearing as a friend row shows that the list came back once the card was
        // complete.
        assertTrue(waitFor(() -> findViewWithText(view, "张三") != null, 8000));
        assertNull(findViewWithText(view, "去完善"));
        assertTrue(visibleTexts(view).contains("教育产品经理"));
    }

    @Test
    public void newFriendRowShowsTheLatestApplicationAndAcceptingMakesAFriend() throws Exception {
        ContactView view = open(1001, true);
        assertTrue(waitFor(() -> findViewWithText(view, "钱七") != null, 8000));
        // The row is the parent of the applicant's name view; it is kept so the same row can be
        // checked after the tap.
        View row = (View) findViewWithText(view, "钱七").getParent();
        // Before a tap the row shows the latest applicant, the request line and a count of 1.
        assertEquals(Arrays.asList("钱七", "请求添加你为好友", "1"), visibleTexts(row));

        tap(view, "钱七");
        // Opening the page clears the row back to its plain title.
        assertEquals(Arrays.asList("新的朋友"), visibleTexts(row));
        View page = AppRouter.getInstance().getTopView();
        assertTrue(page instanceof NewFriendView);
        assertTrue(waitFor(() -> findViewWithText(page, "接受") != null, 8000));
        // The grandparent of the name view is the applicant's item on the new-friend page; it is
        // held so the wait below watches that item.
        View applicant = (View) findViewWithText(page, "钱七").getParent().getParent();
        tap(page, "接受");
        assertTrue(waitFor(() -> visibleTexts(applicant).contains("已添加"), 8000));

        // The contacts view is refreshed by hand after going back, and the accepted applicant must
        // then be in the friend list.
        AppRouter.getInstance().goBack();
        view.refresh();
        assertTrue(waitFor(() -> names(view).contains("钱七"), 8000));
    }

    @Test
    public void addFriendFindsAUserAndSendsAnApplication() throws Exception {
        ContactView view = open(1001, true);
        assertTrue(waitFor(() -> findViewWithText(view, "添加朋友") != null, 8000));
        tap(view, "添加朋友");
        View page = AppRouter.getInstance().getTopView();
        assertTrue(page instanceof AddFriendView);
        // Searching depth-first, the first EditText in the page is the account field.
        EditText account = findEditText(page);
        assertEquals("手机号/微信号/用户ID", account.getHint().toString());

        account.setText("13800000007");
        tap(page, "搜索");
        assertTrue(waitFor(() -> findViewWithText(page, "赵六") != null, 8000));
        tap(page, "添加");
        // The toast confirms that the application was sent.
        assertTrue(waitFor(() -> "已发送申请".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // Reading uid 1007's notices with its own token shows the application arrived and names
        // the sender, user 1001's 张三.
        String notices = TestSupport.request("GET", stub + "/notice/list?token=tok-1007", null);
        assertTrue(notices, notices.contains("张三"));

        account.setText("13899999999");
        tap(page, "搜索");
        // An unknown number shows the not-found text and clears the earlier result.
        assertTrue(waitFor(() -> findViewWithText(page, "该用户不存在") != null, 8000));
        assertNull(findViewWithText(page, "赵六"));
    }

    /**
     * Returns the first EditText found depth-first in child order, or null when there is none; the
     * loop condition rechecks ViewGroup, so a leaf that is not an EditText ends at once.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void closingACardPageReloadsWithoutTheLoadingScreen() throws Exception {
        ContactView view = open(1001, true);
        assertTrue(waitFor(() -> findViewWithText(view, "Alice") != null, 8000));

        tap(view, "Alice");
        assertTrue(AppRouter.getInstance().getTopView() instanceof ContactInfoView);
        // Changes the logged-in user's own city on the server while Alice's card is open; the new
        // city then shows on my card.
        put("/profile/user/city/put", 1001, "{\"city\":\"杭州市\"}");
        AppRouter.getInstance().goBack();
        // Right after goBack the list itself is shown, so no loading screen replaced it during the
        // reload.
        assertTrue(view.getBaseContactView().isShown());
        assertTrue(waitFor(() -> findViewWithText(view, "杭州市") != null, 8000));

        tap(view, "我的名片");
        assertTrue(AppRouter.getInstance().getTopView() instanceof ContactInfoView);
        // Ends the friendship between 1001 and 1005 on the stub; the wait below expects the Alice
        // row to disappear.
        TestSupport.request("GET", stub + "/arena/user/friend/del?uid=1001&other_uid=1005", null);
        AppRouter.getInstance().goBack();
        assertTrue(view.getBaseContactView().isShown());
        assertTrue(waitFor(() -> !names(view).contains("Alice"), 8000));
    }

    @Test
    public void sortPutsAtFirstAndHashLastIgnoringCaseAndFollowsTheRemark() throws Exception {
        // A pure sort check without a server: rows are built from JSON and passed straight to a
        // ContactListView.
        ArrayList<ContactItem> items = new ArrayList<>();
        for (String user : new String[] {"{\"name\":\"bob\"}", "{\"name\":\"9号技师\"}", "{\"name\":\"周九\",\"remark\":\"老周\"}",
                "{\"name\":\"阿明\"}", "{\"name\":\"Alice\"}", "{\"name\":\"at\"}", "{\"name\":\"\"}", "{\"name\":\"at2\"}"}) {
            items.add(new ContactItem(new WaUserInfoModel(new JSONObject(user))));
        }
        // Indices 5 and 7 are at and at2; giving both the pinyin @ puts them first, in their input
        // order.
        items.get(5).pinyin = "@";
        items.get(7).pinyin = "@";
        // The application context is enough; no activity or router is needed.
        ContactListView list = new ContactListView(RuntimeEnvironment.getApplication());
        list.setContacts(items);

        // The adapter order is the sort result. Alice comes before 阿明 though it was added after
        // it, so keys compare past the first letter, and 老周 sorts by its remark rather than by the
        // name 周九.
        List<String> sorted = new ArrayList<>();
        for (ContactItem item : list.getContactRecycleView().getAdapter()) {
            sorted.add(item.getDisplayName());
        }
        // Equal keys keep their order; a contact without a name goes last.
        assertEquals(Arrays.asList("at", "at2", "Alice", "阿明", "bob", "老周", "9号技师", ""), sorted);
    }

    /** 我的名片 on its first layout: the avatar centred at 72dp, the chevron and texts inside, the strip at the bottom. */
    @Test
    public void myCardLaysOutItsPartsOnTheFirstPass() throws Exception {
        MyCardView card = new MyCardView(RuntimeEnvironment.getApplication());
        // The 400-character name and company are far wider than the card, and avatar and desc are
        // empty, so the layout is checked under overflow on the first pass.
        card.setModel(JsonModelParser.parse(UserCardModel.class, new JSONObject().put("name", "名".repeat(400))
                .put("avatar", "").put("city", "北京").put("company", "司".repeat(400)).put("desc", "")));
        int width = ViewUtils.dp(360);
        // A height spec of 0 is UNSPECIFIED with size 0, so the card chooses its own height.
        card.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        card.layout(0, 0, width, card.getMeasuredHeight());
        // Children are found by index, so these checks depend on the card's child order.
        View avatar = card.getChildAt(1), name = card.getChildAt(2), company = card.getChildAt(4), chevron = card.getChildAt(5);
        assertEquals(ViewUtils.dp(72), avatar.getTop());
        assertEquals(ViewUtils.dp(154), card.getChildAt(7).getTop());
        // The chevron ends 16dp from the right edge.
        assertEquals(width - ViewUtils.dp(16), chevron.getRight());
        // Even with the overlong texts, name and company must end at or before the chevron's left
        // edge; on failure the message shows all three values.
        assertTrue(name.getRight() + "/" + company.getRight() + "/" + chevron.getLeft(),
                name.getRight() <= chevron.getLeft() && company.getRight() <= chevron.getLeft());
    }

    @Test
    public void anyOfTheTenCardFieldsEmptyMakesTheCardIncomplete() throws Exception {
        // A card with all ten fields filled; each field is blanked in turn below.
        final JSONObject card = new JSONObject("{\"uid\":1001,\"name\":\"张三\",\"avatar\":\"https://img.example/avatar/a.png\","
                + "\"phone\":\"13800000001\",\"desc\":\"产品\",\"city\":\"北京\",\"company\":\"星海\",\"company_position\":\"产品经理\","
                + "\"career\":{\"career_text\":\"互联网\"},\"weixin_account\":\"zhangsan_01\",\"weixin_visibility\":\"PUBLIC\"}");
        // One slot that the test thread sets and the server handler reads for each /user/get
        // reply.
        final String[] reply = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Routing: /user/get answers with the current card, the info list with one friend
            // (Alice, uid 1005), and any other path with an empty notice list.
            String body = path.equals("/user/get") ? reply[0]
                    : path.startsWith("/profile/user/info/list") ? "[{\"uid\":1005,\"name\":\"Alice\"}]" : "{\"notices\":[]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length counts UTF-8 bytes, not characters, since the bodies hold Chinese text.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            reply[0] = card.toString();
            ContactView complete = open(1001, true);
            // 产品 is the desc of the complete card; with it and Alice shown and no banner, the
            // complete case passes.
            assertTrue(waitFor(() -> findViewWithText(complete, "产品") != null && findViewWithText(complete, "Alice") != null, 8000));
            assertNull(findViewWithText(complete, "去完善"));

            for (String field : new String[] {"name", "desc", "weixin_account", "weixin_visibility", "phone", "avatar",
                    "city", "company", "company_position", "career"}) {
                JSONObject incomplete = new JSONObject(card.toString());
                // career is an object, so its career_text is emptied instead of the whole value.
                incomplete.put(field, field.equals("career") ? new JSONObject("{\"career_text\":\"\"}") : "");
                reply[0] = incomplete.toString();
                ContactView view = open(1001, true);
                // Each blanked field must bring the banner back with the list view shown, and
                // Alice must be left out.
                assertTrue(field, waitFor(() -> findViewWithText(view, "去完善") != null && view.getBaseContactView().isShown(), 8000));
                assertFalse(field, names(view).contains("Alice"));
            }

            // An error reply surfaces its message as a toast.
            reply[0] = "{\"error\":{\"code\":500,\"message\":\"服务繁忙\"}}";
            open(1001, true);
            assertTrue(waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()), 8000));
        } finally {
            server.stop(0);
        }
    }
}
