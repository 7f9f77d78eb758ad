package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import static cn.fenbedex.fensib.TestSupport.findViewWithText;
import static cn.fenbedex.fensib.TestSupport.visibleTexts;
import static cn.fenbedex.fensib.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import unnamed.UserCenter;

@RunWith(RobolectricTestRunner.class)
public class GroupNotificationLoaderViewTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStubServer();
        TestSupport.resetStub();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCenter.getInstance().saveUserInfo(new JSONObject("{\"uid\":1001,\"token\":\"tok-1001\"}"));
    }

    @Test
    public void opensThePostOrTheGroupByKeyAndOffersRetryOnAFailedFetch() throws Exception {
        // n-1 is a group_lego_post about post 3002: its detail replaces the loader.
        View loader = new GroupNotificationLoaderView(activity, "group_lego_post", "n-1");
        AppRouter.getInstance().pushView(loader);
        assertTrue(waitFor(() -> AppRouter.getInstance().getTopView() instanceof GroupNotificationDetailView
                && visibleTexts(AppRouter.getInstance().getTopView()).contains("北极星指标与过程指标"), 10000));
        assertTrue(visibleTexts(AppRouter.getInstance().getTopView()).containsAll(java.util.Arrays.asList("数据看板怎么搭", "李四")));
        assertFalse(loader.isAttachedToWindow());

        // n-8 is a group_subscribe_notify in 产品增长研习社: the group's page opens.
        View subscribe = new GroupNotificationLoaderView(activity, "group_subscribe_notify", "n-8");
        AppRouter.getInstance().pushView(subscribe);
        assertTrue(waitFor(() -> visibleTexts(AppRouter.getInstance().getTopView()).containsAll(
                java.util.Arrays.asList("产品增长研习社", "群成员（120人）", "聊增长、聊产品、聊数据")), 10000));
        assertFalse(subscribe.isAttachedToWindow());

        // An unknown key: the loader stays with its retry layout.
        View unknown = new GroupNotificationLoaderView(activity, "group_lego_post", "n-404");
        AppRouter.getInstance().pushView(unknown);
        assertTrue(waitFor(() -> findViewWithText(unknown, "加载失败，点击重试") != null, 10000));
        assertSame(unknown, AppRouter.getInstance().getTopView());
    }
}
