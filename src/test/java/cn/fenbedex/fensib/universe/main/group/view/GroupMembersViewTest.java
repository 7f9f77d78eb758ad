/*
 * Robolectric tests of GroupMembersView. They cover loading every page of a group's members,
 * inviting contacts through GroupMemberSelectPage, and the error view whose retry starts loading
 * from the first page again. setUp logs in as user 1001 against the reset stub and builds
 * MainActivity; open pushes a members page and waits for a text. rows counts the member rows, and
 * storedCount reads the number the page saves in the GROUP_NUMBER preferences. One test swaps in
 * its own server through FENSIB_SERVER.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import unnamed.InviteButton;
import unnamed.StringUtils;
import unnamed.UserCenter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")   // tall enough for every contact row of the select page
public class GroupMembersViewTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubServer();
        TestSupport.resetStub();
        UserCenter.getInstance().saveUserInfo(new JSONObject("{\"uid\":1001,\"token\":\"tok-1001\"}"));
        StringUtils.isFastClick();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Pushes the members page of the group, as MainActivity does, and waits for text to show in it. */
    private GroupMembersView open(String groupId, String text) throws Exception {
        GroupMembersView page = new GroupMembersView(activity, groupId);
        AppRouter.getInstance().pushView(page);
        assertTrue(text, TestSupport.waitFor(() -> TestSupport.findViewWithText(page, text) != null, 10000));
        return page;
    }

    /**
     * Searches depth-first for the first VISIBLE view of the type; a hidden match is skipped but
     * its children are still searched, and null means none was found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        T found = type.isInstance(view) && view.getVisibility() == View.VISIBLE ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    private int rows(View page) {
        // Assumes the first child of the member list holds one child per member row.
        return ((ViewGroup) find(page, MemberListView.class).getChildAt(0)).getChildCount();
    }

    private int storedCount() {
        // Mode 0 is MODE_PRIVATE; 0 comes back if nothing was saved.
        return activity.getSharedPreferences("GROUP_NUMBER", 0).getInt("group_number", 0);
    }

    /**
     * Climbs from the text's view to the nearest ancestor with a click listener; unlike
     * ContactViewTest.tap it does not advance the clock, and a missing text ends in a
     * NullPointerException.
     */
    private static void tap(View in, String text) {
        View view = TestSupport.findViewWithText(in, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Every page of the 120 members, then two contacts invited; the next load counts them. */
    @Test
    public void loadsEveryMemberAndInvitesContacts() throws Exception {
        GroupMembersView page = open("b66385254982d707a9b3ec742a9f8ff3", "群成员（120人）");
        // 120 rows means every page of members was loaded, not only the first.
        assertEquals(120, rows(page));
        List<String> texts = TestSupport.visibleTexts(page);
        assertTrue(texts.contains("李四") && texts.contains("群友001") && texts.contains("群友115"));
        // The stored number is one below the member count: 120 members give 119, as 60 give 59 in
        // the retry test.
        assertEquals(119, storedCount());

        // Lets 600 ms pass so the invite click is not dropped as too fast.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        find(page, InviteButton.class).performClick();
        View select = AppRouter.getInstance().getTopView();
        assertTrue(select instanceof GroupMemberSelectPage);
        // The select page lists contacts; 9号技师 showing means it has loaded.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(select, "9号技师") != null, 5000));
        tap(select, "9号技师");
        tap(select, "老周");   // 周九, shown by the remark
        tap(select, "李四");   // already a member: not picked
        tap(select, "确定");
        // Confirming sends the invites and returns to the members page.
        assertTrue(TestSupport.waitFor(() -> AppRouter.getInstance().getTopView() == page, 5000));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());

        // A fresh members page reloads from the server; the two invited contacts are counted and
        // come last, in the order they were picked.
        texts = TestSupport.visibleTexts(open("b66385254982d707a9b3ec742a9f8ff3", "群成员（122人）"));
        assertEquals(List.of("9号技师", "周九"), texts.subList(texts.size() - 2, texts.size()));
    }

    /** An unknown group and a failed page show the error view; retry starts over; the loads end on an empty page. */
    @Test
    public void errorViewAndRetryStartOver() throws Exception {
        // The unknown group shows retry and no visible member list.
        assertNull(find(open("no-such-group", "重试"), MemberListView.class));

        // An in-test server: members 1..60 after the cursor, 50 a page; the second request fails.
        final List<String> cursors = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/group/member/list", exchange -> {
            // Takes the number after cursor= from the query.
            String cursor = exchange.getRequestURI().getQuery().replaceAll(".*cursor=(\\d+).*", "$1");
            cursors.add(cursor);
            int from = Integer.parseInt(cursor);
            // Worked: cursor 0 gives ids 1 to 50, cursor 50 gives 51 to 60, and cursor 60 gives an
            // empty range that ends the load.
            String members = IntStream.rangeClosed(from + 1, Math.min(from + 50, 60))
                    .mapToObj(id -> "{'id':" + id + ",'name':'m" + id + "'}").collect(Collectors.joining(","));
            // Only the second request of the server's life fails; cursors already holds this one,
            // so a size of 2 means it.
            String body = cursors.size() == 2 ? "{'error':{'code':500,'message':'忙'}}"
                    : "{'err_code':0,'total':60,'members':[" + members + "]}";
            // The single quotes keep the Java strings short and are turned into double quotes to
            // make JSON.
            byte[] bytes = body.replace('\'', '"').getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            GroupMembersView page = open("g", "重试");
            // The first load stops at the failed second page and goes no further.
            assertEquals(List.of("0", "50"), cursors);
            tap(page, "重试");
            assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(page, "群成员（60人）") != null, 5000));
            // Retry starts over at cursor 0 rather than resuming at 50, and the empty page at 60
            // ends it.
            assertEquals(List.of("0", "50", "0", "50", "60"), cursors);
            assertEquals(60, rows(page));
            assertEquals(59, storedCount());
        } finally {
            server.stop(0);
            TestSupport.startStubServer();
        }
    }
}
