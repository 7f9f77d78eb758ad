/*
 * Fetches one group's info by owner uid or by name through HttpRequester and parses the reply's
 * "group" object into a FansGroupModel with JsonModelParser. It then opens a GroupPage built from
 * that model through AppRouter. A reply that does not parse, carries a server error or lacks a
 * usable group ends in a toast instead of a page. The lazily created shared instance holds no
 * state.
 */
package cn.fenbedex.fensib.home.user.fansgroup;

import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.framework.yang.json.JsonModelParser;

import org.json.JSONObject;

import unnamed.HttpRequester;
import unnamed.StringUtils;
import unnamed.TitledPage;
import unnamed.ViewUtils;

/**
 * Looks a group up on the server (by its owner or by its name) and opens the group's page.
 * A failed lookup shows the server's message as a toast.
 */
public class FansGroupManager {
    private static FansGroupManager sInstance;

    /**
     * synchronized so that two first calls from different threads cannot create two instances.
     */
    public static synchronized FansGroupManager getInstance() {
        if (sInstance == null) {
            sInstance = new FansGroupManager();
        }
        return sInstance;
    }

    /** Null for a null object or one without any group field. */
    public static FansGroupModel parseGroupModel(JSONObject group) {
        return JsonModelParser.parse(FansGroupModel.class, group);
    }

    public void openFansGroup(Context ctx, int uid) {
        // The uid is an int and needs no encoding, unlike the name in openGroup.
        openGroupPage(ctx, "https://api.chatservice.example/group/info?owner_uid=" + uid);
    }

    public void openGroup(Context ctx, String groupName) {
        openGroupPage(ctx, "https://api.chatservice.example/group/info?name=" + Uri.encode(groupName));
    }

    private void openGroupPage(final Context ctx, String url) {
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception exception, String data) {
                JSONObject content = StringUtils.parseJsonObject(data);
                // An unparseable reply leaves both errMsg and group null, which leads to the
                // generic network toast.
                String errMsg = content == null ? null : StringUtils.getErrorMessage(content);
                FansGroupModel group = content == null ? null : parseGroupModel(content.optJSONObject("group"));
                if (errMsg != null || group == null) {
                    // The server's message takes precedence over the generic text when both would
                    // apply.
                    AppRouter.getInstance().showToast(errMsg != null ? errMsg : "网络错误，请稍后重试");
                    return;
                }
                // ctx is captured at call time and used only here, once the reply has arrived.
                AppRouter.getInstance().open(new GroupPage(ctx, group));
            }
        });
    }

    /** The group's page: its name as the title, then the member count and the description. */
    private static class GroupPage extends TitledPage {

        GroupPage(Context context, FansGroupModel group) {
            super(context, group.mGroup);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(ViewUtils.dp(16), ViewUtils.dp(16), ViewUtils.dp(16), 0);
            TextView countView = new TextView(context);
            countView.setTextSize(16);
            countView.setTextColor(0xff333333);
            // For example, 12 members reads 群成员（12人）.
            countView.setText("群成员（" + group.mMemberCount + "人）");
            content.addView(countView);
            TextView descView = new TextView(context);
            descView.setTextSize(14);
            descView.setTextColor(0xff999999);
            descView.setPadding(0, ViewUtils.dp(8), 0, 0);
            descView.setText(group.mDesc);
            content.addView(descView);
            setContent(content);
        }
    }
}
