package cn.fenbedex.fensib.universe.main.group.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import unnamed.InviteButton;
import unnamed.StringUtils;
import unnamed.UserCenter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GroupMembersViewTest {

    private static final String GROUP = "b66385254982d707a9b3ec742a9f8ff3";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubServer();
        TestSupport.resetStub();
        UserCenter.getInstance().saveUserInfo(new JSONObject("{\"uid\":1001,\"token\":\"tok-1001\"}"));
        StringUtils.isFastClick();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private GroupMembersView open(String groupId) {
        GroupMembersView view = new GroupMembersView(activity, groupId);
        AppRouter.getInstance().pushView(view);
        return view;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int rows(View page) {
        return ((ViewGroup) find(page, MemberListView.class).getChildAt(0)).getChildCount();
    }

    private void tap(View in, String text) {
        View view = TestSupport.findViewWithText(in, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Job 23: every page of the 120 members, then inviting two contacts into the group. */
    @Test
    public void loadsEveryMemberAndInvitesContacts() throws Exception {
        GroupMembersView page = open(GROUP);
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(page, "群成员（120人）") != null, 10000));
        assertEquals(120, rows(page));
        List<String> texts = TestSupport.visibleTexts(page);
        assertTrue(texts.contains("李四") && texts.contains("群友001") && texts.contains("群友115"));
        assertEquals(119, activity.getSharedPreferences("GROUP_NUMBER", Context.MODE_PRIVATE).getInt("group_number", 0));

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        find(page, InviteButton.class).performClick();
        assertTrue(AppRouter.getInstance().getTopView() instanceof GroupMemberSelectPage);
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(AppRouter.getInstance().getTopView(), "9号技师") != null, 5000));
        View select = AppRouter.getInstance().getTopView();
        tap(select, "9号技师");
        tap(select, "周九");
        tap(select, "李四");   // already a member: not picked
        tap(select, "确定");
        assertTrue(TestSupport.waitFor(() -> AppRouter.getInstance().getTopView() == page, 5000));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());

        GroupMembersView again = open(GROUP);
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(again, "群成员（122人）") != null, 10000));
        List<String> now = TestSupport.visibleTexts(again);
        assertEquals(List.of("9号技师", "周九"), now.subList(now.size() - 2, now.size()));
    }

    /** An unknown group shows the error view; a failed page too, and retry starts over from the first page. */
    @Test
    public void errorViewAndRetryStartOver() throws Exception {
        GroupMembersView unknown = open("no-such-group");
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(unknown, "重试") != null, 5000));
        assertEquals(null, find(unknown, MemberListView.class));

        // 60 members with ids 1..60 in pages after the cursor; the second page fails once.
        final List<String> cursors = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/group/member/list", exchange -> {
            String cursor = exchange.getRequestURI().getQuery().replaceAll(".*cursor=(\\d+).*", "$1");
            cursors.add(cursor);
            StringBuilder members = new StringBuilder();
            int from = Integer.parseInt(cursor);
            for (int id = from + 1; id <= Math.min(from + 50, 60); id++) {
                members.append(members.length() == 0 ? "" : ",").append("{\"id\":").append(id).append(",\"name\":\"m").append(id).append("\"}");
            }
            String body = cursors.size() == 2 ? "{\"error\":{\"code\":500,\"message\":\"忙\"}}"
                    : "{\"err_code\":0,\"total\":60,\"members\":[" + members + "]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            GroupMembersView page = open("g");
            assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(page, "重试") != null, 5000));
            assertEquals(List.of("0", "50"), cursors);
            tap(page, "重试");
            assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(page, "群成员（60人）") != null, 5000));
            // Starts over, then ends on the empty page after the last member.
            assertEquals(List.of("0", "50", "0", "50", "60"), cursors);
            assertEquals(60, rows(page));
            assertEquals(59, activity.getSharedPreferences("GROUP_NUMBER", Context.MODE_PRIVATE).getInt("group_number", 0));
        } finally {
            server.stop(0);
            TestSupport.startStubServer();
        }
    }
}
