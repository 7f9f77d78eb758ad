/*
 * Starts MainActivity under Robolectric and checks that the first screen is the login view,
 * showing its login button, its footer texts and the code button.
 */
package cn.fenbedex.fensib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.fenbedex.fensib.activity.LoginView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheLoginScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        // Checked right after setup, before the looper runs, so the login view must be the first
        // view AppRouter shows.
        assertTrue(AppRouter.getInstance().getTopView() instanceof LoginView);
        // Waits up to 2 s in case the button text appears only after posted work has run.
        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(root, "登录/注册") != null, 2000));
        List<String> texts = TestSupport.visibleTexts(root);
        // The full text list is the failure message, so a failing run shows what was actually on
        // screen.
        assertTrue(texts.toString(), texts.contains("powered by") && texts.contains("星海数据"));
        assertNotNull(TestSupport.findViewWithText(root, "获取验证码"));
    }
}
