/*
 * Robolectric tests of SearchPageView, the search box that asks for matching contacts and articles
 * after 500 ms without typing. They cover the debounce, the result and empty states, dropping
 * replies for an older keyword, opening an article or a contact, the keyboard action that opens
 * SearchView, and a keyword that opens a debug page. setUp logs in as user 1001 against the reset
 * stub and builds MainActivity, whose window supplies the context. open pushes a new page, and
 * type sets text and lets the pause pass. One test runs its own server, which tearDown stops.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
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
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.home.user.SearchView;
import cn.fenbedex.fensib.universe.contact.ContactInfoView;
import unnamed.UserCenter;

@RunWith(RobolectricTestRunner.class)
public class SearchPageViewTest {

    /**
     * Decor view of the activity window; only its context is used.
     */
    private View root;
    private SearchPageView page;
    /**
     * Set only by the test that runs its own server; otherwise it stays null.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubServer();
        TestSupport.resetStub();
        UserCenter.getInstance().saveUserInfo(new JSONObject("{\"uid\":1001,\"token\":\"tok-1001\"}"));
        root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void open() {
        page = new SearchPageView(root.getContext());
        AppRouter.getInstance().pushView(page);
    }

    private EditText field() {
        // The first EditText in drawing order is the search box.
        return find(page, EditText.class).get(0);
    }

    private boolean shows(String text) {
        return TestSupport.findViewWithText(page, text) != null;
    }

    /** Types text and lets the 500 ms pause pass, so the search goes out. */
    private void type(String text) {
        field().setText(text);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void typingShowsContactsAndArticlesAfterThePause() throws Exception {
        open();
        assertTrue(shows("搜索指定内容"));
        // Two edits 300 ms apart, then 400 ms of quiet: 700 ms since the first edit but only 400
        // since the last, so no search may have gone out yet.
        field().setText("增");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        field().setText("增长");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse("searched before 500 ms of quiet", shows("名片"));
        // Once past the pause, both the article section and the contact 张三 must show.
        assertTrue(TestSupport.waitFor(() -> shows("文章内容") && shows("张三"), 5000));
        List<String> texts = TestSupport.visibleTexts(page);
        assertTrue(texts.toString(), texts.containsAll(List.of("名片", "9号技师", "修电脑也修增长模型",
                "用户增长的三个阶段", "推荐人：张三@示例账号", "增长不是一个部门，而是一种方法", "早期项目看什么")));
        // A post without a quote has no quote box; each article has its cover.
        List<SearchResultItemView> items = find(page, SearchResultItemView.class);
        // Three article items are expected for this keyword.
        assertEquals(3, items.size());
        assertEquals(List.of("早期项目看什么"), TestSupport.visibleTexts(items.get(0)));
        // The second item's cover loads into its first ImageView.
        assertTrue(TestSupport.waitFor(() -> find(items.get(1), ImageView.class).get(0).getDrawable() != null, 5000));

        type("xyzzy");
        // A keyword with no matches shows the no-result text and drops the earlier sections.
        assertTrue(TestSupport.waitFor(() -> shows("未搜到相关指定词"), 5000));
        assertFalse(shows("名片"));

        // Clearing the box returns to the prompt.
        type("");
        assertTrue(shows("搜索指定内容"));
        assertFalse(shows("未搜到相关指定词"));
    }

    @Test
    public void repliesForAnOlderKeywordAreDroppedAndEitherReplyMayComeFirst() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the delayed replies sleep on their own threads; the server's default
        // executor would hold later requests behind them.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The keyword is everything after keywords=, so it must be the last query parameter;
            // it is not URL-decoded, which suits these plain ASCII keywords.
            String keyword = query.substring(query.indexOf("keywords=") + 9);
            // The users request is the one whose path ends in app_id; the other is the article
            // request.
            boolean users = exchange.getRequestURI().getPath().endsWith("app_id");
            // Worked: for none, both replies are empty; for none-post, the users reply is empty
            // and the articles reply holds a post titled none-post-post; any other keyword yields
            // a user named keyword-user and a post titled keyword-post.
            String body = keyword.equals("none") || users && keyword.startsWith("none") ? "" : users ? "{\"uid\":1,\"name\":\"" + keyword + "-user\"}"
                    : "{\"theme\":{\"answer\":{\"title\":\"" + keyword + "-post\",\"cover_img\":{\"src\":\"\"}},\"other\":{\"quote\":\"\"}}}";
            // Users come as a bare array, articles under sessions.
            body = users ? "[" + body + "]" : "{\"sessions\":[" + body + "]}";
            try {
                // The old keyword's replies come late; for "none…" the users reply comes first.
                Thread.sleep(keyword.equals("old") ? 1500 : keyword.startsWith("none") && !users ? 500 : 0);
            } catch (InterruptedException ignored) {
                // reply at once
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("FENSIB_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        open();
        type("old");
        // Each type call waits 600 ms, so old is searched too, but its replies arrive 1500 ms
        // later, after those for new.
        type("new");
        assertTrue(TestSupport.waitFor(() -> shows("new-post") && shows("new-user"), 5000));
        // The condition is never true, so this only waits 2500 ms for the late old replies to
        // arrive before checking that they were dropped.
        TestSupport.waitFor(() -> false, 2500);
        assertFalse(shows("old-post") || shows("old-user"));

        type("none");
        assertTrue(TestSupport.waitFor(() -> shows("未搜到相关指定词"), 5000));
        // After that, an empty users reply alone does not say the new keyword found nothing.
        type("none-post");
        // Waiting for either text catches a wrong no-result state as soon as it shows; the next
        // line then requires the post.
        assertTrue(TestSupport.waitFor(() -> shows("none-post-post") || shows("未搜到相关指定词"), 5000));
        assertTrue(shows("none-post-post"));
    }

    @Test
    public void anArticleOpensItsBoardAndAContactItsCard() throws Exception {
        open();
        type("增长");
        assertTrue(TestSupport.waitFor(() -> shows("工程师也要懂增长"), 5000));
        // The title's parent is the article's result item.
        SearchResultItemView article = (SearchResultItemView) TestSupport.findViewWithText(page, "工程师也要懂增长").getParent();
        article.performClick();
        assertTrue(TestSupport.waitFor(() -> AppRouter.getInstance().getTopView() instanceof WebView, 2000));
        WebView web = (WebView) AppRouter.getInstance().getTopView();
        // The article opens the board address built for it.
        assertEquals("https://www.sample-host.example/board/?lego=3008", shadowOf(web).getLastLoadedUrl());

        AppRouter.getInstance().goBack();
        // Lets 600 ms pass before the next click so it is not dropped as too fast.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        View contact = TestSupport.findViewWithText(page, "9号技师");
        // Climbs to the contact's clickable row.
        while (!contact.hasOnClickListeners()) {
            contact = (View) contact.getParent();
        }
        contact.performClick();
        View card = AppRouter.getInstance().getTopView();
        assertTrue(card instanceof ContactInfoView);
        // The card page loads the contact's details from the stub.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(card, "九号工作室") != null, 5000));
    }

    @Test
    public void theKeyboardActionOpensTheFullSearch() throws Exception {
        open();
        // With blank text the search action does nothing, and the page stays on top.
        field().setText("   ");
        field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRouter.getInstance().getTopView() instanceof SearchPageView);

        field().setText("增长");
        field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A real keyword opens the full SearchView on top.
        assertTrue(AppRouter.getInstance().getTopView() instanceof SearchView);
        SearchView search = (SearchView) AppRouter.getInstance().getTopView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(search, "用户增长的三个阶段") != null, 5000));
        List<String> texts = TestSupport.visibleTexts(search);
        assertTrue(texts.toString(), texts.containsAll(List.of("读书笔记：增长黑客", "早期项目看什么", "工程师也要懂增长")));

        // 北京 has one post about 增长.
        search.setLocation("北京");
        // The wait needs both conditions: the non-北京 post gone and the 北京 post still listed.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(search, "早期项目看什么") == null
                && TestSupport.findViewWithText(search, "用户增长的三个阶段") != null, 5000));
        texts = TestSupport.visibleTexts(search);
        assertFalse(texts.toString(), texts.contains("工程师也要懂增长") || texts.contains("读书笔记：增长黑客"));

        // field() still reads page, the SearchPageView pushed by open, which now sits beneath the
        // full search.
        field().setText("xyzzy");
        field().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View none = AppRouter.getInstance().getTopView();
        // An unmatched keyword opens a new page with its own no-result text.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(none, "未搜索到结果呢") != null, 5000));
    }

    @Test
    public void theDebugKeywordOpensTheDebugPage() throws Exception {
        open();
        // After the pause this keyword opens the debug page on top, which shows the logged-in uid.
        type("508508508");
        View top = AppRouter.getInstance().getTopView();
        assertNotNull(TestSupport.findViewWithText(top, "调试"));
        assertNotNull(TestSupport.findViewWithText(top, "uid: 1001"));
    }

    /** The views of a type under view, in drawing order. */
    public static <V extends View> List<V> find(View view, Class<V> type) {
        // Pre-order: the view itself comes before its children, and children in index order;
        // visibility is not checked, unlike the find in GroupMembersViewTest.
        List<V> found = new java.util.ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
