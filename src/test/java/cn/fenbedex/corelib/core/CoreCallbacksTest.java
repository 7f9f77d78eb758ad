/*
 * Robolectric tests of the callback helpers. Each test records the entry points it reaches in got
 * and compares the list's string form with the expected order. The first test checks that
 * SafeRunnable catches and logs what doRun and safeRun throw; the second checks that each
 * ResultCallback entry point reaches whichever onResult the subclass overrides.
 */
package cn.fenbedex.corelib.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import cn.fenbedex.fensib.AppRouter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoreCallbacksTest {

    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> got = new ArrayList<>();

    @Test
    public void safeRunnableRunsBothEntriesAndLogsThrows() {
        AppRouter.getInstance().postDelayed(new SafeRunnable() {
            @Override
            public void doRun() {
                got.add("doRun");
                throw new IllegalStateException("a");
            }
        }, 300);
        // Run directly on the test thread, so "safeRun" is recorded before the delayed runnable.
        new SafeRunnable() {
            @Override
            public void safeRun() {
                got.add("safeRun");
                throw new RuntimeException("b");
            }
        }.run();
        // The delayed runnable only runs once the main looper's clock has moved the full 300 ms.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals("[safeRun, doRun]", got.toString());
        // One log entry for each throw shows that both exceptions were caught rather than escaping
        // into the test.
        assertEquals(2, ShadowLog.getLogsForTag("SafeRunnable").size());
    }

    @Test
    public void resultCallbackIsReachedThroughEachEntry() {
        ResultCallback<String> twoArgs = new ResultCallback<String>() {
            @Override
            public void onResult(Exception e, String value) {
                got.add((e == null ? "" : e.getMessage()) + ":" + value);
            }
        };
        ((ValueCallback<String>) twoArgs).onValue("a");
        ((ErrorCallback<String>) twoArgs).onComplete(new Exception("bad"), null);
        // The one-argument call must reach the two-argument override with a null exception, shown
        // as ":c".
        twoArgs.onResult("c");
        twoArgs.onResult("d");
        ResultCallback<String> oneArg = new ResultCallback<String>() {
            @Override
            public void onResult(String value) {
                got.add("one " + value);
            }
        };
        ((ValueCallback<String>) oneArg).onValue("e");
        ((ErrorCallback<String>) oneArg).onComplete(null, "f");
        oneArg.onResult(null, "g");
        // This callback overrides neither onResult; the call must return and record nothing, which
        // is why the list ends at "one g".
        new ResultCallback<String>() { }.onResult("no loop");
        assertEquals("[:a, bad:null, :c, :d, one e, one f, one g]", got.toString());
    }
}
