/*
 * Pushes SimpleEditView pages onto the AppRouter and taps their 保存 and 取消 buttons by their visible
 * text. It checks which toast a refused value raises: the third constructor string for an empty
 * value, the fourth for an unchanged one. Every accepted value reaches the callback, which appends
 * it to saved, so the list records each successful save in order.
 */
package cn.fenbedex.fensib.home.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.MainActivity;
import cn.fenbedex.fensib.TestSupport;

/** SimpleEditView as a caller opens it. */
@RunWith(RobolectricTestRunner.class)
public class SimpleEditViewTest {

    /**
     * Shared by the callbacks of every editor in the test, so later assertions see all saves made
     * so far.
     */
    private final List<String> saved = new ArrayList<>();

    @Test
    public void handsANewValueToTheCallbackAndRefusesEmptyOrUnchanged() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SimpleEditView view = open(new SimpleEditView(activity, "备注", "老王", "备注不能为空", "备注未修改", "请输入备注", callback()));
        // Another editor opened over it and cancelled leaves this one's starting value in force.
        tap(open(new SimpleEditView(activity, "备注", "老李", "", "", "", callback())), "取消");
        assertSame(view, AppRouter.getInstance().getTopView());

        input(view).setText("");
        tap(view, "保存");
        assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
        input(view).setText("老王");
        tap(view, "保存");
        assertEquals("备注未修改", ShadowToast.getTextOfLatestToast());
        // Neither refused save reached the callback.
        assertEquals(0, saved.size());
        input(view).setText("王五");
        tap(view, "保存");
        // The changed value is handed over unmodified.
        assertEquals("[王五]", saved.toString());

        tap(view, "取消");
        // 取消 removes the page, so the router's top view is no longer this editor.
        assertNotSame(view, AppRouter.getInstance().getTopView());

        // Without an empty-message an empty value is a value like any other.
        SimpleEditView optional = open(new SimpleEditView(activity, "备注", "老王", "", "备注未修改", "", callback()));
        input(optional).setText("");
        tap(optional, "保存");
        // The empty string is appended after the earlier 王五, which is why the list prints with a
        // trailing ", ".
        assertEquals("[王五, ]", saved.toString());
    }

    private ResultCallback<String> callback() {
        return new ResultCallback<String>() {
            @Override
            public void onResult(String value) {
                saved.add(value);
            }
        };
    }

    private static SimpleEditView open(SimpleEditView view) {
        AppRouter.getInstance().pushView(view);
        assertSame(view, AppRouter.getInstance().getTopView());
        return view;
    }

    private static EditText input(SimpleEditView view) {
        // Relies on the EditText being the first child of the page's first child.
        return (EditText) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
    }

    private static void tap(View page, String text) {
        TestSupport.findViewWithText(page, text).performClick();
        // Runs 100 ms of the main looper so the click's posted work and toast happen before the
        // next assertion.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
