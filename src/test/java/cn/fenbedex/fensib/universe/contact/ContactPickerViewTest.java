/*
 * Drives ContactPickerView against the stub server as user 1001 and checks both tap modes. Without
 * a listener, tapping a friend's row opens that friend's card. Once setUserClickListener is set,
 * the same tap hands the ContactItem to the listener, the picker title shows and the home-only
 * header rows are hidden.
 */
package cn.fenbedex.fensib.universe.contact;

import static cn.fenbedex.fensib.TestSupport.findViewWithText;
import static cn.fenbedex.fensib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.activity.LoginView;
import unnamed.UserCenter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ContactPickerViewTest {

    @Test
    public void aTapHandsTheContactToTheListener() throws Exception {
        TestSupport.startStubServer();
        TestSupport.resetStub();
        UserCenter.getInstance().saveUserInfo(new JSONObject("{\"uid\":1001,\"token\":\"tok-1001\"}"));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactPickerView picker = new ContactPickerView(activity);
        AppRouter.getInstance().pushView(picker);
        AppRouter.getInstance().closeViews(LoginView.class);
        // The Alice row is the sign that the friend list has loaded; the wait gives up after 8000
        // ms.
        assertTrue(waitFor(() -> findViewWithText(picker, "Alice") != null, 8000));
        // Before a listener is set a tap opens the friend's card; closing it leaves the list.
        ContactViewTest.tap(picker, "李四");
        assertTrue(AppRouter.getInstance().getTopView() instanceof ContactInfoView);
        AppRouter.getInstance().goBack();
        // The condition is never true, so this only lets 1000 ms pass for the list to settle after
        // the card closes; its result is not checked.
        waitFor(() -> false, 1000);
        assertSame(picker, AppRouter.getInstance().getTopView());

        // A one-slot array, because the lambda cannot assign a local variable.
        final ContactItem[] picked = new ContactItem[1];
        picker.setUserClickListener(item -> picked[0] = item);

        assertTrue(TestSupport.visibleTexts(picker).contains("选择联系人"));
        for (String header : new String[] {"新的朋友", "添加朋友", "我的名片", "黑盒名片夹"}) {
            assertNull(header, findViewWithText(picker, header));
        }

        ContactViewTest.tap(picker, "李四");
        assertEquals(1002, picked[0].getUserId());
        // In picker mode the tap pushes no page, so the picker stays on top.
        assertSame(picker, AppRouter.getInstance().getTopView());
    }
}
