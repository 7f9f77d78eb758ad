/*
 * Exercises RetryLayout as it switches between its content, a loading spinner, a retry prompt and
 * an empty view, reading every state through shown(). Child 0 is the content, and shown() appends
 * the simple class name of each other visible child, so one string tells both which state is on
 * and what text it shows. A StateLayoutConfig passed to setConfig sets the empty view's message
 * and image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryLayoutTest {

    /** The visible texts, plus the visible children that are not the content. */
    private static String shown(RetryLayout layout) {
        String state = TestSupport.visibleTexts(layout).toString();
        // Starts at 1 to skip the content child, whose text already appears among the visible
        // texts.
        for (int i = 1; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            state += child.getVisibility() == View.VISIBLE ? " " + child.getClass().getSimpleName() : "";
        }
        return state;
    }

    @Test
    public void switchesBetweenLoadingRetryContentAndEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        RetryLayout layout = new RetryLayout(context);
        TextView content = new TextView(context);
        content.setText("好友列表");
        layout.setContent(content);
        final int[] retries = {0};
        layout.setOnRetryListener(v -> retries[0]++);
        // Before any state call only the content is visible.
        assertEquals("[好友列表]", shown(layout));

        layout.showLoading();
        // While loading, the content is hidden and only the spinner shows, which has no text.
        assertEquals("[] ProgressBar", shown(layout));
        layout.showRetry();
        assertEquals("[加载失败，点击重试, 重试] LinearLayout", shown(layout));
        // The retry button's click reaches the listener exactly once.
        TestSupport.findViewWithText(layout, "重试").performClick();
        assertEquals(1, retries[0]);
        // setLoading(false) leads from the retry state back to the content.
        layout.setLoading(false);
        assertEquals("[好友列表]", shown(layout));

        StateLayoutConfig config = new StateLayoutConfig();
        config.message = "暂无任何好友，先去添加好友吧~";
        config.imageRes = R.drawable.empty_content_placeholder;
        // Setting a config with a message shows the empty view at once, with that message and its
        // image.
        layout.setConfig(config);
        assertEquals("[暂无任何好友，先去添加好友吧~] EmptyView", shown(layout));
        // Child 3 is the empty view; its first child is the image, visible because imageRes was
        // set.
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) layout.getChildAt(3)).getChildAt(0).getVisibility()); // its image
        layout.setEmpty(false);
        assertEquals("[好友列表]", shown(layout));
        layout.setConfig(new StateLayoutConfig().setEmptyText("空空如也"));
        // With the content hidden, setEmpty(true) shows the empty view using the text from the
        // newest config.
        layout.showContent(false);
        layout.setEmpty(true);
        assertEquals("[空空如也] EmptyView", shown(layout));
    }
}
