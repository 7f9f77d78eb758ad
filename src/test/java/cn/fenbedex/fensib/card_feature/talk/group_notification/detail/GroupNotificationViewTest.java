/*
 * Robolectric tests for the group notification list, its loader view and the mapping from a
 * NotificationModel to a row model. setUp starts and resets the stub server, builds MainActivity
 * and saves a login for uid 1001, whose stub data the list test expects. open() builds a
 * GroupNotificationView for a talk type and a "new since" time, then pushes it on AppRouter. The
 * list is checked through visible texts and row views, collected by all(), and paging is driven by
 * scrolling the RecyclerView until its footer shows some text. One test swaps in an in-process
 * HttpServer for the list path, and afterwards starts the stub again.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import static cn.fenbedex.fensib.TestSupport.findViewWithText;
import static cn.fenbedex.fensib.TestSupport.visibleTexts;
import static cn.fenbedex.fensib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.framework.yang.json.JsonModelParser;
import unnamed.NotificationModel;
import unnamed.UserCenter;

@RunWith(RobolectricTestRunner.class)
public class GroupNotificationViewTest {

    /**
     * The context for every view the tests build, including views not opened through open().
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubServer();
        TestSupport.resetStub();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        login(1001);
    }

    private static void login(int uid) throws Exception {
        // Saves the uid and the token "tok-<uid>" in UserCenter; switching the uid switches which
        // user's notifications the stub returns.
        UserCenter.getInstance().saveUserInfo(new JSONObject().put("uid", uid).put("token", "tok-" + uid));
    }

    /**
     * since is the time after which a row counts as new: buildItemMapsEachPayloadClass shows a row
     * at 2000 is new for 1000, but not for 2000 or -1.
     */
    private GroupNotificationView open(int type, long since) {
        WaTalkModel talk = new WaTalkModel();
        talk.mType = type;
        talk.mName = "通知";
        GroupNotificationView view = new GroupNotificationView(activity, talk, since);
        AppRouter.getInstance().pushView(view);
        return view;
    }

    /**
     * Pre-order walk that appends each view of the given class to found and returns the same list.
     */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Scrolls to the footer until it shows text; returns the rows loaded. */
    private static int scrollUntil(View view, String text) throws Exception {
        // The first RecyclerView in the tree; each screen here has one list.
        RecyclerView list = all(view, RecyclerView.class, new ArrayList<>()).get(0);
        assertTrue(text, waitFor(() -> {
            // Each poll moves to the last position, so the footer comes into view and can ask for
            // the next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return findViewWithText(view, text) != null;
        }, 30000));
        // The adapter's count less one for the footer row.
        return list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void listsEachTalkTypeNewestFirstWithNewMarksAndTheCapText() throws Exception {
        // Each entry holds a talk type, then the texts expected on screen in display order.
        String[][] types = {
            {"7", "Alice 转发了", "阿明 PICK了你的这篇内容", "李四 投了篇稿", "指标体系先行，工具其次"},
            {"9", "阿明 对这条内容评论道:", "同意楼上\n一次拉新活动带来了五万用户", "李四 对这条内容评论道:"},
            {"6", "9号技师 加入了你的圈子", "张三的粉丝群"},
            {"10", "钱七 请求添加你为好友", "阿明 请求添加你为好友"},
        };
        for (String[] type : types) {
            // Every type uses the same since, so only rows newer than it carry the new-dot.
            GroupNotificationView view = open(Integer.parseInt(type[0]), 1564716600000L); // 2019-08-02 11:30 +8
            List<String> expected = Arrays.asList(type).subList(1, type.length);
            assertTrue(type[0], waitFor(() -> visibleTexts(view).containsAll(expected), 10000));
            // Keeps only the expected texts, in screen order, and compares them as a list, so the
            // order is checked as well as the presence.
            assertEquals(expected, visibleTexts(view).stream().filter(expected::contains).collect(Collectors.toList()));
            if (type[0].equals("7")) {
                List<Integer> marks = new ArrayList<>();
                for (WaGroupNotificationRecycleItemView row : all(view, WaGroupNotificationRecycleItemView.class, new ArrayList<>())) {
                    marks.add(((ViewGroup) row.getChildAt(0)).getChildAt(4).getVisibility()); // the new-dot
                }
                // Of the three rows, only the newest is newer than since.
                assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), marks);
            }
        }

        // 105 likes: the footer loads page after page as it comes into view, and stops at 100.
        GroupNotificationView likes = open(8, -1);
        // The first page must show before any scrolling starts.
        assertTrue(waitFor(() -> findViewWithText(likes, "群友001 点了个赞") != null, 10000));
        int loaded = scrollUntil(likes, "只显示最近100条");
        // At least 100 rows, since the footer text appears once the cap is reached, even though
        // 105 likes exist.
        assertTrue("rows: " + loaded, loaded >= 100);

        // Nothing of the type: 空空如也 once the load is done.
        login(1007);
        // Uid 1007 has no notifications in the stub.
        GroupNotificationView none = open(8, -1);
        // waitFor on a condition that never holds just waits 1500 ms; its result is ignored,
        // leaving time for the load to finish.
        waitFor(() -> false, 1500);
        assertTrue(findViewWithText(none, "空空如也") != null);
        assertTrue(all(none, WaGroupNotificationRecycleItemView.class, new ArrayList<>()).isEmpty());
    }

    /** Likes from..from+count-1, newest first, as the notification list sends them. */
    private static String likes(int from, int count, boolean more) {
        StringBuilder list = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            list.append(list.length() == 0 ? "" : ",").append("{'key':'k").append(i).append("','type':'group_lego_like','timestamp':")
                    .append(100000 - i).append(",'payload':{'auditor':{'uid':").append(i).append(",'name':'u").append(i)
                    .append("'},'lego':{'id':1,'title':'t','summary':'s'}}}");
        }
        // Written with single quotes and turned into valid JSON here.
        return ("{'err_code':0,'has_more':" + more + ",'notifications':[" + list + "]}").replace('\'', '"');
    }

    @Test
    public void aFailedFirstPageOffersRetryAndAFailedFooterPageIsAskedAgain() throws Exception {
        // The first page fails until retry is tapped; the page after it fails once.
        AtomicBoolean retried = new AtomicBoolean();
        // Counts the list requests other than the first page.
        AtomicInteger footerPages = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/note_center/user/notification/list", exchange -> {
            // The first page is told apart by cursor=0 in the query.
            boolean first = exchange.getRequestURI().getQuery().contains("cursor=0&");
            // "oops" is not JSON, so the view treats the page as failed.
            String body = first ? (retried.get() ? likes(1, 20, true) : "oops")
                    : footerPages.getAndIncrement() == 0 ? "oops" : likes(21, 1, false);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            GroupNotificationView view = open(8, -1);
            assertTrue(waitFor(() -> findViewWithText(view, "加载失败，点击重试") != null, 10000));
            // Set before the tap, so the first-page request that retry sends succeeds.
            retried.set(true);
            findViewWithText(view, "重试").performClick();
            assertTrue(waitFor(() -> findViewWithText(view, "u1 点了个赞") != null, 10000));
            // The footer's page fails; once the footer comes into view again it asks again.
            RecyclerView list = all(view, RecyclerView.class, new ArrayList<>()).get(0);
            // The scroll alternates five polls at the bottom with five at the top, so the footer
            // leaves and re-enters view, which starts the second request.
            int[] turn = {0};
            assertTrue(waitFor(() -> {
                list.scrollToPosition(turn[0]++ % 10 < 5 ? list.getAdapter().getItemCount() - 1 : 0);
                return findViewWithText(view, "u21 点了个赞") != null;
            }, 30000));
            // Exactly one failed and one successful footer request.
            assertEquals(2, footerPages.get());
        } finally {
            server.stop(0);
            TestSupport.startStubServer();
        }
    }

    @Test
    public void loaderOpensThePostOrTheGroupByKeyAndOffersRetryOnAFailedFetch() throws Exception {
        // n-1 is a group_lego_post about post 3002: its detail replaces the loader.
        View loader = new GroupNotificationLoaderView(activity, "group_lego_post", "n-1");
        AppRouter.getInstance().pushView(loader);
        assertTrue(waitFor(() -> AppRouter.getInstance().getTopView() instanceof GroupNotificationDetailView
                && visibleTexts(AppRouter.getInstance().getTopView()).containsAll(Arrays.asList("数据看板怎么搭", "李四", "北极星指标与过程指标")), 10000));
        // The loader is detached, so the detail view replaced it instead of stacking on it.
        assertFalse(loader.isAttachedToWindow());

        // n-8 is a group_subscribe_notify in 产品增长研习社: the group's page replaces the loader.
        View subscribe = new GroupNotificationLoaderView(activity, "group_subscribe_notify", "n-8");
        AppRouter.getInstance().pushView(subscribe);
        assertTrue(waitFor(() -> visibleTexts(AppRouter.getInstance().getTopView()).containsAll(
                Arrays.asList("产品增长研习社", "群成员（120人）", "聊增长、聊产品、聊数据")), 10000));
        // Replaced as well, not left under the group's page.
        assertFalse(subscribe.isAttachedToWindow());

        // An unknown key: the loader stays, with its retry layout.
        View unknown = new GroupNotificationLoaderView(activity, "group_lego_post", "n-404");
        AppRouter.getInstance().pushView(unknown);
        assertTrue(waitFor(() -> findViewWithText(unknown, "加载失败，点击重试") != null, 10000));
        // No replacement: the loader is still the top view.
        assertSame(unknown, AppRouter.getInstance().getTopView());
    }

    @Test
    public void buildItemMapsEachPayloadClass() throws Exception {
        // The view is opened only so buildItem can be called on it; its type does not affect the
        // mapping.
        GroupNotificationView view = open(6, -1);
        JSONObject user = new JSONObject("{\"uid\":5,\"name\":\"甲\",\"avatar\":\"a\"}");
        JSONObject payload = new JSONObject("{\"lego\":{\"id\":42,\"title\":\"T\",\"summary\":\"S\"},\"group\":{\"group\":\"G\"},"
                + "\"comment\":\"C\",\"is_reply\":true}").put("auditor", user).put("source_user", user).put("commenter", user);
        // The format is
        // type=uid|name|avatar|actionText|commentPrefix|comment|legoId|isReply|summary; a friend
        // apply puts the user's name in summary and leaves uid 0, and a member add takes its
        // summary from group.group.
        String[] cases = {
            "group_lego_audit=5|甲|a|PICK了你的这篇内容|null|null|42|false|S",
            "group_lego_post=5|甲|a|投了篇稿|null|null|42|false|S",
            "group_lego_forward=5|甲|a|转发了|null|null|42|false|S",
            "group_lego_like=5|甲|a|点了个赞|null|null|42|false|S",
            "group_member_add=5|甲|a|加入了你的圈子|null|null|0|false|G",
            "group_lego_comment_reply=5|甲|a|null|对这条内容评论道:|C|42|true|S",
            "user_friend_apply=0|null|null|null|null|null|0|false|甲",
        };
        for (String c : cases) {
            String type = c.split("=")[0];
            NotificationModel model = JsonModelParser.parse(NotificationModel.class,
                    new JSONObject().put("key", "k").put("type", type).put("timestamp", 2000).put("payload", payload));
            // parsePayload runs before buildItem on each model.
            model.parsePayload();
            GroupNotificationItemModel cell = view.buildItem(model, 1000);
            assertEquals(c, type + "=" + cell.uid + "|" + cell.name + "|" + cell.avatar + "|" + cell.actionText + "|"
                    + cell.commentPrefix + "|" + cell.comment + "|" + cell.legoId + "|" + cell.isReply + "|" + cell.summary);
            // Timestamp 2000 against since 1000 gives a new row, and the key and time are copied
            // over.
            assertTrue(cell.isNew && "k".equals(cell.key) && cell.time == 2000);
            // Not new when since equals the timestamp or is -1.
            assertTrue(!view.buildItem(model, 2000).isNew && !view.buildItem(model, -1).isNew);
        }
    }
}
