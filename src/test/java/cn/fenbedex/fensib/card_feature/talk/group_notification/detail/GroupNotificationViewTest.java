package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import static cn.fenbedex.fensib.TestSupport.findViewWithText;
import static cn.fenbedex.fensib.TestSupport.visibleTexts;
import static cn.fenbedex.fensib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubServer();
        TestSupport.resetStub();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        login(1001);
    }

    private static void login(int uid) throws Exception {
        UserCenter.getInstance().saveUserInfo(new JSONObject().put("uid", uid).put("token", "tok-" + uid));
    }

    private GroupNotificationView open(int type, long since) {
        WaTalkModel talk = new WaTalkModel();
        talk.mType = type;
        talk.mName = "通知";
        GroupNotificationView view = new GroupNotificationView(activity, talk, since);
        AppRouter.getInstance().pushView(view);
        return view;
    }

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
        RecyclerView list = all(view, RecyclerView.class, new ArrayList<>()).get(0);
        assertTrue(text, waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return findViewWithText(view, text) != null;
        }, 30000));
        return list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void listsEachTalkTypeNewestFirstWithNewMarksAndTheCapText() throws Exception {
        String[][] types = {
            {"7", "Alice 转发了", "一次拉新活动带来了五万用户", "阿明 PICK了你的这篇内容",
                "从冷启动到规模化，每个阶段的打法都不一样", "李四 投了篇稿", "指标体系先行，工具其次"},
            {"9", "阿明 对这条内容评论道:", "同意楼上\n一次拉新活动带来了五万用户",
                "李四 对这条内容评论道:", "写得真好，收藏了\n从冷启动到规模化，每个阶段的打法都不一样"},
            {"6", "9号技师 加入了你的圈子", "张三的粉丝群"},
            {"10", "钱七 请求添加你为好友", "阿明 请求添加你为好友"},
        };
        for (String[] type : types) {
            GroupNotificationView view = open(Integer.parseInt(type[0]), 1564716600000L); // 2019-08-02 11:30 +8
            List<String> expected = Arrays.asList(type).subList(1, type.length);
            assertTrue(type[0], waitFor(() -> visibleTexts(view).containsAll(expected), 10000));
            assertEquals(expected, visibleTexts(view).stream().filter(expected::contains).collect(Collectors.toList()));
            if (type[0].equals("7")) {
                List<Integer> marks = new ArrayList<>();
                for (WaGroupNotificationRecycleItemView row : all(view, WaGroupNotificationRecycleItemView.class, new ArrayList<>())) {
                    marks.add(((ViewGroup) row.getChildAt(0)).getChildAt(4).getVisibility()); // the new-dot
                }
                assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), marks);
            }
        }

        // 105 likes: the footer loads page after page as it comes into view, and stops at 100.
        GroupNotificationView likes = open(8, -1);
        assertTrue(waitFor(() -> findViewWithText(likes, "群友001 点了个赞") != null, 10000));
        int loaded = scrollUntil(likes, "只显示最近100条");
        assertTrue("rows: " + loaded, loaded >= 100);

        // Nothing of the type: 空空如也 once the load is done.
        login(1007);
        GroupNotificationView none = open(8, -1);
        waitFor(() -> false, 1500);
        assertTrue(findViewWithText(none, "空空如也") != null);
        assertTrue(all(none, WaGroupNotificationRecycleItemView.class, new ArrayList<>()).isEmpty());
    }

    @Test
    public void buildItemMapsEachPayloadClass() throws Exception {
        GroupNotificationView view = open(6, -1);
        String u = "{\"uid\":5,\"name\":\"甲\",\"avatar\":\"a.png\"}";
        String lego = "{\"id\":42,\"title\":\"T\",\"summary\":\"S\"}";
        String[][] cases = {
            {"group_lego_audit", "\"auditor\":" + u + ",\"lego\":" + lego, "5|甲|a.png|PICK了你的这篇内容|null|null|42|false|S"},
            {"group_lego_post", "\"source_user\":" + u + ",\"lego\":" + lego + ",\"group\":{\"group\":\"G\"}", "5|甲|a.png|投了篇稿|null|null|42|false|S"},
            {"group_lego_forward", "\"source_user\":" + u + ",\"lego\":" + lego, "5|甲|a.png|转发了|null|null|42|false|S"},
            {"group_lego_like", "\"auditor\":" + u + ",\"lego\":" + lego, "5|甲|a.png|点了个赞|null|null|42|false|S"},
            {"group_member_add", "\"source_user\":" + u + ",\"group\":{\"group\":\"G\"}", "5|甲|a.png|加入了你的圈子|null|null|0|false|G"},
            {"group_lego_comment_reply", "\"commenter\":" + u + ",\"lego\":{\"id\":42,\"title\":\"T\"},\"comment\":\"C\",\"is_reply\":true",
                "5|甲|a.png|null|对这条内容评论道:|C|42|true|T"},
            {"user_friend_apply", "\"source_user\":" + u, "0|null|null|null|null|null|0|false|甲"},
        };
        for (String[] c : cases) {
            NotificationModel model = JsonModelParser.parse(NotificationModel.class,
                    new JSONObject("{\"key\":\"k\",\"type\":\"" + c[0] + "\",\"timestamp\":2000,\"payload\":{" + c[1] + "}}"));
            model.parsePayload();
            GroupNotificationItemModel cell = view.buildItem(model, 1000);
            assertEquals(c[0], c[2], cell.uid + "|" + cell.name + "|" + cell.avatar + "|" + cell.actionText + "|"
                    + cell.commentPrefix + "|" + cell.comment + "|" + cell.legoId + "|" + cell.isReply + "|" + cell.summary);
            assertTrue(c[0], cell.isNew && "k".equals(cell.key) && cell.time == 2000);
            assertTrue(!view.buildItem(model, 2000).isNew && !view.buildItem(model, -1).isNew);
        }
    }

    @Test
    public void capsAtOneHundredWithTheTypesTextAndEndsShortListsWithNoMore() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            long cursor = Long.parseLong(query.replaceAll(".*cursor=(\\d+).*", "$1"));
            boolean members = query.contains("group_member_add");
            JSONArray list = new JSONArray();
            long top = cursor == 0 ? 1000000000000L : cursor;
            try {
                for (int i = 1; i <= (members ? 3 : 20); i++) {
                    list.put(new JSONObject().put("key", "n" + (top - i)).put("type", members ? "group_member_add" : "group_lego_post")
                            .put("timestamp", top - i).put("payload", new JSONObject("{\"source_user\":{\"uid\":1,\"name\":\"某人\"},"
                                    + "\"lego\":{\"id\":1,\"title\":\"t\"},\"group\":{\"group\":\"g\"}}")));
                }
                byte[] body = new JSONObject().put("err_code", 0).put("notifications", list).put("has_more", !members)
                        .toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            int loaded = scrollUntil(open(7, -1), "只显示最近的帖子提醒");
            assertTrue("rows: " + loaded, loaded >= 100 && loaded <= 120);
            assertEquals(3, scrollUntil(open(6, -1), "没有更多了"));
        } finally {
            server.stop(0);
            TestSupport.startStubServer();
        }
    }
}
