/*
 * Drives the group stream page in Robolectric, against the shared stub server and, in one test, a
 * local HttpServer, and checks what the page renders and where its cards navigate. setUp resets
 * the stub, saves a logged-in user, pins the default time zone and builds MainActivity, whose
 * decor view supplies the context for every page. tearDown restores the zone and stops any local
 * server. Each network test pushes a fresh page with open() and polls with TestSupport.waitFor
 * until the expected texts or adapter sizes appear. The last test formats the date header on a
 * bare card and needs no server.
 */
package cn.fenbedex.fensib.universe.main.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.fenbedex.fensib.universe.main.searchlistings.SearchPageViewTest.find;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.fensib.common.provider.WaUpdateAndFetchLayout;
import unnamed.FeedItem;
import unnamed.UserCenter;

@RunWith(RobolectricTestRunner.class)
public class GroupStreamPageViewTest {

    /**
     * Captured when the test instance is built, before setUp changes the default, so tearDown can
     * put back the JVM-wide zone that other tests rely on.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private View root;
    /**
     * Only the empty-state test creates this server; in the other tests it stays null, which is
     * why tearDown checks it before stopping it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The stub is started and then reset, so every test begins from the same seed posts
        // whatever an earlier test did to it.
        TestSupport.startStubServer();
        TestSupport.resetStub();
        // Gives the page a saved uid and token before it issues any request.
        UserCenter.getInstance().saveUserInfo(new JSONObject("{\"uid\":1001,\"token\":\"tok-1001\"}"));
        // The seed posts carry Beijing times.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // setup() runs the activity through create, start and resume, so the decor view is
        // attached and its context can inflate pages.
        root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Pushing the page onto the router shows it, and the tests expect its first load to start with
     * no further call (the empty-state test counts exactly one request after this).
     */
    private GroupStreamPageView open() {
        GroupStreamPageView page = new GroupStreamPageView(root.getContext());
        AppRouter.getInstance().pushView(page);
        return page;
    }

    @Test
    public void firstShowLoadsCardsThatOpenTheirBox() throws Exception {
        GroupStreamPageView page = open();
        // The waited-for title is the eighth expected text, so once it appears all eight leading
        // texts are on screen before they are read.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(page, "读书笔记：增长黑客") != null, 5000));
        List<String> texts = TestSupport.visibleTexts(page);
        // Each day opens with a date line and a weekday line, followed by that day's posts; the
        // first day's only post shows its title plus two further lines.
        assertEquals(List.of("2019.8.3", "星期六", "产品经理的一天", "推荐人：张三@示例频道", "把时间花在用户身上",
                "2019.8.1", "星期四", "读书笔记：增长黑客"), texts.subList(0, 8));
        WaGroupStreamItemView card = find(page, WaGroupStreamItemView.class).get(0);
        // The card's first image arrives later than its texts, so the test waits for a drawable
        // before clicking.
        assertTrue(TestSupport.waitFor(() -> find(card, ImageView.class).get(0).getDrawable() != null, 5000));

        // The newest card, lego id 3012, must push a WebView whose last loaded URL carries that
        // id.
        card.performClick();
        View top = AppRouter.getInstance().getTopView();
        assertTrue(top instanceof WebView);
        assertEquals("https://www.portal.example/box/?lego=3012", shadowOf((WebView) top).getLastLoadedUrl());
    }

    @Test
    public void reachingTheEndAppendsEachPostOnce() throws Exception {
        GroupStreamPageView page = open();
        WaGroupStreamListView list = find(page, WaGroupStreamListView.class).get(0);
        // The first load fills the adapter with ten posts.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().size() == 10, 5000));
        for (int i = 0; i < 3; i++) {
            // A condition that never holds turns waitFor into a plain 300 ms pause, letting the
            // previous load settle before the next scroll.
            TestSupport.waitFor(() -> false, 300);
            // Scrolling far past the content reaches the list's end; doing it three times checks
            // that repeated end hits add no duplicate posts.
            list.scrollBy(0, 100000);
            // The result is ignored on purpose, because later rounds may load nothing new and the
            // loop must go on regardless.
            TestSupport.waitFor(() -> list.getAdapter().size() > 10, 2000);
        }
        // All twelve posts, newest first, each once.
        long id = 3012;
        // Ids must fall by one from 3012: twelve posts run 3012 down to 3001, which leaves id at
        // 3000 after the last decrement.
        for (GroupStreamModel model : list.getAdapter()) {
            assertEquals(id--, model.feedItem.legoId);
        }
        assertEquals(3000, id);
    }

    @Test
    public void nothingShowsTheEmptyStateAndAPullLoadsAgain() throws Exception {
        // Counts hits on the local endpoint, so the test can tell the first show and the pull each
        // issued their own request.
        final AtomicInteger requests = new AtomicInteger();
        // A one-element array lets the handler lambda read whatever body the test sets later; an
        // empty string yields an empty list.
        final String[] list = {""};
        // Port 0 lets the OS pick a free port, which is read back when building the FENSIB_SERVER
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/recommend/list", exchange -> {
            requests.incrementAndGet();
            // Every reply reports has_more false, so the page never asks for a next page and the
            // request count stays exact.
            byte[] bytes = ("{\"err_code\":0,\"has_more\":false,\"list\":[" + list[0] + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Points the app's requests at this local server instead of the stub.
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());

        GroupStreamPageView empty = open();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(empty, "没有收藏任何内容") != null, 5000));
        // The empty state came from exactly one request.
        assertEquals(1, requests.get());
        AppRouter.getInstance().goBack();

        // From now on the endpoint returns a single post, which the second page shows.
        list[0] = "{\"lego_id\":7,\"title\":\"一篇\",\"created_at\":1}";
        GroupStreamPageView page = open();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(page, "一篇") != null, 5000));
        View layout = find(page, WaUpdateAndFetchLayout.class).get(0);
        WaGroupStreamListView listView = find(page, WaGroupStreamListView.class).get(0);
        // A newer post with a content url is put in front, so only the pull refresh can see it.
        list[0] = "{\"lego_id\":8,\"title\":\"新的一篇\",\"created_at\":2,\"content\":{\"json_data\":\"{'url':'https://x.example/8'}\"}}," + list[0];
        long t = SystemClock.uptimeMillis();
        // Down at y 100, then moves to 140 and 700: a 600 px drag that the layout must treat as a
        // pull to refresh.
        float[] ys = {100, 140, 700};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        assertTrue("the list follows the pull", listView.getTranslationY() > 0);
        // Releasing the finger ends the pull and should start the refresh request.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_UP, 50, 700, 0));
        // A fixed one-second pause for the refresh reply, since no view change is polled for here.
        TestSupport.waitFor(() -> false, 1000);
        // Three requests: one for the empty page, one for the second page's first load and one for
        // the pull.
        assertEquals(3, requests.get());
        // The refresh replaces the list rather than appending: two posts, with the newer id 8
        // first.
        assertEquals(2, listView.getAdapter().size());
        assertEquals(8, listView.getAdapter().get(0).feedItem.legoId);

        // Without a model link a card opens its content's url, or else the post's detail.
        List<WaGroupStreamItemView> cards = find(page, WaGroupStreamItemView.class);
        // Card 0 (id 8) has content json carrying a url, so it opens that url in a WebView.
        cards.get(0).performClick();
        assertEquals("https://x.example/8", shadowOf((WebView) AppRouter.getInstance().getTopView()).getLastLoadedUrl());
        AppRouter.getInstance().goBack();
        // Card 1 (id 7) has neither a model link nor a content url, so it opens the post's detail
        // view.
        cards.get(1).performClick();
        assertTrue(AppRouter.getInstance().getTopView() instanceof GroupNotificationDetailView);
    }

    @Test
    public void theDateHeaderShowsTheDayAndItsWeekday() throws Exception {
        // The card is built directly, with no page; only the model's time changes between rounds.
        WaGroupStreamItemView card = new WaGroupStreamItemView(root.getContext());
        GroupStreamModel model = new GroupStreamModel();
        model.feedItem = FeedItem.parse(new JSONObject("{\"lego_id\":1}"));
        // Months are written 1-based here and shifted to Calendar's 0-based months below; the
        // cases include a leap day and days in different years.
        int[][] days = {{2019, 7, 24}, {2019, 7, 28}, {2020, 2, 29}, {2021, 1, 4}};
        String[] expected = {"2019.7.24 星期三", "2019.7.28 星期日", "2020.2.29 星期六", "2021.1.4 星期一"};
        for (int i = 0; i < days.length; i++) {
            Calendar calendar = Calendar.getInstance();
            // clear() drops the fields of the current time, so seconds and milliseconds are zero
            // and only the set fields count.
            calendar.clear();
            // 23:30 in the zone pinned by setUp; the header must show that local day, with the
            // date and weekday joined by a space.
            calendar.set(days[i][0], days[i][1] - 1, days[i][2], 23, 30);
            model.time = calendar.getTimeInMillis();
            card.setModel(model);
            assertEquals(expected[i], String.join(" ", TestSupport.visibleTexts(card)));
        }
    }
}
