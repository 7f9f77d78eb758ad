/*
 * Checks how a ContactListView lays out its RecyclerView when it has a header TextView, a
 * LoadMoreFooter and 30 contacts. A letter row sits among the contacts. The test checks that each
 * laid-out child sits at the adapter position after the header, and that inserting at the front
 * shifts the rows. It also checks that scrolling to the end fires the footer's action once, and
 * that after showNoMore no further scroll fires it.
 */
package cn.fenbedex.fensib.framework.yang.recycleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenbedex.fensib.TestSupport;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.universe.contact.ContactItem;
import cn.fenbedex.fensib.universe.contact.ContactListView;
import cn.fenbedex.fensib.universe.contact.WaContactRecycleView;
import cn.fenbedex.fensib.universe.contact.WaLetterItemView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WaRecycleViewTest {

    /**
     * Gives contact i the uid i + 1 and the name prefix + i, so contacts("n", 3) yields n0, n1 and
     * n2 with uids 1, 2 and 3.
     */
    private static ArrayList<ContactItem> contacts(String prefix, int n) throws Exception {
        ArrayList<ContactItem> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            items.add(new ContactItem(new WaUserInfoModel(new JSONObject().put("uid", i + 1).put("name", prefix + i))));
        }
        return items;
    }

    private static String text(View row) {
        return TestSupport.visibleTexts(row).toString();
    }

    @Test
    public void rowsFollowTheAdapterAfterTheHeaderAndTheFooterAsksForMore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContactListView view = new ContactListView(activity);
        TextView header = new TextView(activity);
        header.setText("我的名片");
        view.setHeaderView(header);
        LoadMoreFooter footer = new LoadMoreFooter(activity);
        // A one-slot array, because the lambda cannot assign to a local int.
        final int[] asked = {0};
        footer.setActionInterface(() -> asked[0]++);
        view.setFooterView(footer);
        activity.setContentView(view);
        WaContactRecycleView list = view.getContactRecycleView();
        WaRecycleAdapter<ContactItem> adapter = list.getAdapter();
        ArrayList<ContactItem> items = contacts("n", 30);
        // Item 2 lands at adapter position 3, after the header at 0 and n0 and n1 at 1 and 2, so
        // the loop below expects "[L]" only at i == 3.
        items.get(2).sortIndex = 1; // a letter row
        items.get(2).nameTag = "L";
        adapter.addAll(items);
        // The condition is never true, so this only lets 300 ms of layout and posted work run.
        TestSupport.waitFor(() -> false, 300);

        assertEquals(1080, list.getChildAt(1).getWidth());
        assertEquals(1, adapter.getHeaderSize());
        // 32 is the header plus 30 contacts plus the footer.
        assertEquals(32, adapter.getItemCount());
        assertTrue(list.getChildCount() > 4 && list.getChildCount() < 31); // only rows on screen
        // The header is not a direct child of the list; it sits as the first child of the row at
        // index 0.
        assertSame(header, ((ViewGroup) list.getChildAt(0)).getChildAt(0));
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(i, list.getChildAdapterPosition(row));
            // Row i shows item i - 1, so for example i = 5 must start with "[n4,".
            assertTrue(text(row), text(row).startsWith(i == 3 ? "[L]" : "[n" + (i - 1) + ","));
            assertEquals(i == 3, row instanceof WaLetterItemView);
        }
        // The new contact takes position 1 and pushes n0 down to position 2.
        adapter.addAll(0, contacts("top", 1));
        TestSupport.waitFor(() -> false, 100);
        assertTrue(text(list.getChildAt(1)).startsWith("[top0,"));
        assertTrue(text(list.getChildAt(2)).startsWith("[n0,"));
        assertEquals(0, asked[0]); // the footer is below the screen

        // Showing the last position brings the footer on screen, which is what fires its action.
        list.scrollToPosition(adapter.getItemCount() - 1);
        assertTrue(TestSupport.waitFor(() -> asked[0] == 1, 2000));
        footer.showNoMore();
        list.scrollToPosition(0);
        TestSupport.waitFor(() -> false, 200);
        // After showNoMore, leaving the end and coming back must not fire the action a second
        // time.
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestSupport.waitFor(() -> false, 200);
        assertEquals(1, asked[0]);
        assertEquals("[没有更多了]", text(footer));
    }
}
