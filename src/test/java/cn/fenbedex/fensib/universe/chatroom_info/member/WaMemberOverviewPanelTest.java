/*
 * Pushes a WaMemberOverviewPanel onto the AppRouter with a list of users and inspects it. It
 * checks that the grid shows their names in order and loads avatars, and that tapping a name or an
 * avatar opens that user's UserProfilePage. From 18 users on, only the first 18 cells show along
 * with a 查看更多群成员 > button. That button opens a WaMemberDetailPanel listing every member under
 * 聊天信息.
 */
package cn.fenbedex.fensib.universe.chatroom_info.member;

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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.common.room.chat.WaTalkModel;
import cn.fenbedex.fensib.home.user.profile.UserProfileApi;
import unnamed.StringUtils;
import unnamed.UserCenter;
import unnamed.UserProfilePage;
import unnamed.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class WaMemberOverviewPanelTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubServer();
        TestSupport.resetStub();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs in as uid 1001 so that profile requests made by the panel carry a token.
        UserCenter.getInstance().saveUserInfo(new JSONObject("{\"uid\":1001,\"token\":\"tok-1001\"}"));
    }

    private WaMemberOverviewPanel open(ArrayList<WaUserInfoModel> users) {
        // The panel gets an empty WaTalkModel; only the users set below drive its cells.
        WaMemberOverviewPanel panel = new WaMemberOverviewPanel(activity, new WaTalkModel());
        AppRouter.getInstance().pushView(panel);
        // Users are set after the push, on a panel already attached to the router.
        panel.setUsers(users);
        return panel;
    }

    private static void tap(View view) {
        StringUtils.isFastClick(); // its static last click may come from an earlier test's later clock
        // Runs the looper for 600 ms so the tap comes that long after the reset click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    private static void assertProfileOf(String name) throws Exception {
        // Polls until a profile page is on top and shows the name.
        boolean ok = waitFor(() -> AppRouter.getInstance().getTopView() instanceof UserProfilePage
                && visibleTexts(AppRouter.getInstance().getTopView()).contains(name), 10000);
        View top = AppRouter.getInstance().getTopView();
        // On failure the message includes the top view and its texts for diagnosis.
        assertTrue(name + " " + top + visibleTexts(top), ok);
    }

    @Test
    public void showsTheContactsAsAGridWhoseAvatarsAndNamesOpenProfiles() throws Exception {
        final ArrayList<WaUserInfoModel> users = new ArrayList<>();
        // Fills users from the stub's user list, skipping any entry that cannot be parsed as a
        // user; the stub yields seven.
        UserProfileApi.fetchUserInfoList((e, array) -> {
            for (int i = 0; i < array.length(); i++) {
                try {
                    users.add(new WaUserInfoModel(array.getJSONObject(i)));
                } catch (Exception ignored) {
                    // not a user
                }
            }
        });
        assertTrue(waitFor(() -> users.size() == 7, 10000));
        WaMemberOverviewPanel panel = open(users);
        // The grid shows the names in the order the list was fetched.
        List<String> names = Arrays.asList("周九", "9号技师", "Alice", "阿明", "王五", "李四", "小助手");
        assertEquals(names, visibleTexts(panel));
        View cell = (View) findViewWithText(panel, "Alice").getParent();
        // The avatar is the first child of the cell that holds the name.
        ImageView avatar = (ImageView) ((ViewGroup) cell).getChildAt(0);
        assertTrue("avatar loaded", waitFor(() -> avatar.getDrawable() != null, 10000));

        tap(findViewWithText(panel, "李四"));
        assertProfileOf("李四");
        // Goes back to the panel so the avatar tap starts from it.
        AppRouter.getInstance().goBack();
        tap(avatar);
        assertProfileOf("Alice");
    }

    @Test
    public void showsTheMoreButtonFromEighteenMembers() throws Exception {
        ArrayList<WaUserInfoModel> users = new ArrayList<>();
        // Builds users 2001 to 2020 named 成员1 to 成员20.
        for (int i = 1; i <= 20; i++) {
            // The last one has no avatar yet, as a newly registered user.
            String avatar = i == 20 ? "" : "https://img.example/avatar/m" + i + ".png";
            users.add(new WaUserInfoModel(new JSONObject().put("uid", 2000 + i).put("name", "成员" + i).put("avatar", avatar)));
        }
        // With 17 users every name shows and there is no more button.
        WaMemberOverviewPanel few = open(new ArrayList<>(users.subList(0, 17)));
        assertEquals(17, visibleTexts(few).size());
        assertNull(findViewWithText(few, "查看更多群成员 >"));

        WaMemberOverviewPanel many = open(users);
        List<String> texts = visibleTexts(many);
        // With 20 users, 18 names plus the more button make 19 texts, so 成员19 and 成员20 stay
        // hidden.
        assertEquals(19, texts.size());
        assertTrue(texts.contains("成员18") && !texts.contains("成员19") && texts.contains("查看更多群成员 >"));
        tap(findViewWithText(many, "查看更多群成员 >"));
        View detail = AppRouter.getInstance().getTopView();
        assertTrue(detail instanceof WaMemberDetailPanel);
        assertTrue(visibleTexts(detail).contains("聊天信息") && visibleTexts(detail).contains("成员20"));
        // Runs pending layout so the strip's height is measured before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(ViewUtils.dp(30), ((ViewGroup) detail).getChildAt(1).getHeight());   // the coloured strip
        // 21 is the 20 members plus the 聊天信息 title.
        assertEquals(21, visibleTexts(detail).stream().filter(t -> t.startsWith("成员") || t.equals("聊天信息")).count());
    }
}
