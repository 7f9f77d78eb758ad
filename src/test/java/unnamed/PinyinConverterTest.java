/*
 * Checks that ContactListView orders contacts by a pinyin key derived from each name, and that
 * PinyinConverter turns Chinese characters into pinyin while keeping Latin letters. Eight names
 * mixing Chinese, upper- and lower-case Latin and a leading digit are loaded, and the adapter's
 * order is compared together with each item's key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.universe.contact.ContactItem;
import cn.fenbedex.fensib.universe.contact.ContactListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinyinConverterTest {

    @Test
    public void contactListSortsChineseAndLatinNamesByPinyin() throws Exception {
        ArrayList<WaUserInfoModel> models = new ArrayList<>();
        for (String name : new String[] {"张三", "Zed", "9号", "阿明", "bob", "李四", "Alice", "王五"}) {
            // The uid is the list size before each add, so the contacts get uids 1 to 8.
            models.add(new WaUserInfoModel(new JSONObject().put("uid", models.size() + 1).put("name", name)));
        }
        ContactListView list = new ContactListView(RuntimeEnvironment.getApplication());
        list.setModels(models);

        ArrayList<String> order = new ArrayList<>();
        for (ContactItem item : list.getContactRecycleView().getAdapter()) {
            order.add(item.getDisplayName() + "=" + item.pinyin);
        }
        // Sorting ignores case, since Alice, aming and bob interleave; Latin keys keep their case,
        // and a name starting with a digit gets "#" and sorts last.
        assertEquals("[Alice=Alice, 阿明=aming, bob=bob, 李四=lisi, 王五=wangwu, Zed=Zed, 张三=zhangsan, 9号=#]",
                order.toString());
        // Outer spaces are trimmed and the inner one kept; the Chinese character becomes pinyin,
        // while Latin letters and digits pass through.
        assertEquals("liLee 2", PinyinConverter.getInstance().toPinyin(" 李Lee 2 "));
    }
}
