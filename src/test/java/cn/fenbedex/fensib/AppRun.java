package cn.fenbedex.fensib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;

import cn.fenbedex.fensib.activity.LoginView;

/**
 * Starts the app on a chosen screen, the way a user does: logs in through the login screen with
 * the code the server issued, then prints the visible texts and saves a PNG of each screen.
 * Not a test (no *Test name): run it with
 * mvn -B test -Dtest=AppRun -Dscreen=contacts -Dphone=13800000001 [-Dgroup_id= -Dtalk_type= ...].
 * Uses FENSIB_SERVER when set, else starts stubs/server.py itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("FENSIB_SERVER", System.getenv("FENSIB_SERVER"));
        if (server == null) {
            server = TestSupport.startStubServer();
        }
        String screen = System.getProperty("screen", "contacts");
        String phone = System.getProperty("phone", "13800000001");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("screen", screen);
        for (String name : new String[] {"group_id", "talk_name", "type", "key"}) {
            if (System.getProperty(name) != null) {
                intent.putExtra(name, System.getProperty(name));
            }
        }
        if (System.getProperty("talk_type") != null) {
            intent.putExtra("talk_type", Integer.parseInt(System.getProperty("talk_type")));
        }
        if (System.getProperty("since") != null) {
            intent.putExtra("since", Long.parseLong(System.getProperty("since")));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();

        assertTrue(TestSupport.waitFor(() -> TestSupport.findViewWithText(root, "登录/注册") != null, 3000));
        show(root, "login");

        editTextWithHint(root, "请输入手机号").setText(phone);
        click(root, "获取验证码");
        final String outbox = server + "/sms/outbox?phone=" + URLEncoder.encode(phone, "UTF-8");
        final String[] code = new String[1];
        assertTrue("no code in the SMS outbox for " + phone, TestSupport.waitFor(() -> {
            try {
                code[0] = new JSONObject(TestSupport.request("GET", outbox, null)).optString("code", null);
            } catch (Exception e) {
                code[0] = null;
            }
            return code[0] != null;
        }, 10000));
        editTextWithHint(root, "请输入验证码").setText(code[0]);
        click(root, "登录/注册");

        if (!TestSupport.waitFor(() -> !(AppRouter.getInstance().getTopView() instanceof LoginView), 15000)) {
            show(root, "login-failed");
            throw new AssertionError("still on the login screen; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Let the screen load: wait until its texts stop changing for a second (at most 10 s).
        final String[] last = {""};
        final long[] since = {System.currentTimeMillis()};
        TestSupport.waitFor(() -> {
            String now = TestSupport.visibleTexts(root).toString();
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        }, 10000);
        show(root, screen);
    }

    /** Prints the visible texts and saves root drawn into a PNG at target/screen-NAME.png. */
    private static void show(View root, String name) throws Exception {
        System.out.println("== screen " + name + " ==");
        for (String text : TestSupport.visibleTexts(root)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ") ==");
    }

    /**
     * Clicks the nearest view with a click listener at or above the view showing text, one
     * second of looper time after the last click (taps closer together are dropped as fast clicks).
     */
    private static void click(View root, String text) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = TestSupport.findViewWithText(root, text);
        assertTrue("no view shows " + text, view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static EditText editTextWithHint(View root, String hint) {
        EditText field = findEditText(root, hint);
        assertTrue("no field with the hint " + hint, field != null);
        return field;
    }

    private static EditText findEditText(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
