package unnamed;

import android.net.Uri;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.framework.yang.json.JsonModelParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Member list requests. The cursor is the id of the last member already received ("0" for the
 * first page): the server answers with the members after it, in the group's order, and an empty
 * page at the end.
 */
public class GroupMemberApi {

    /**
     * The total reaches its callback before the page, so the page's handler sees the new count.
     * A reply without a member list (no JSON, or an error object) gives "error" to state, and the
     * page callback a failure (no list), so the loader may ask for the page again.
     */
    public static void fetchMembers(final String groupId, String cursor, int limit,
                                    final ResultCallback<ArrayList<GroupMember>> page,
                                    final ResultCallback<Integer> total,
                                    final ResultCallback<String> state) {
        String url = "https://api.chatservice.example/group/member/list?group_id=" + Uri.encode(groupId)
                + "&cursor=" + Uri.encode(cursor) + "&limit=" + limit;
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception exception, String body) {
                JSONObject content = StringUtils.parseJsonObject(body);
                JSONArray list = content == null ? null : content.optJSONArray("members");
                if (list == null || StringUtils.getErrorMessage(content) != null) {
                    state.onResult("error");
                    page.onResult(exception, null);
                    return;
                }
                ArrayList<GroupMember> members = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    GroupMember member = JsonModelParser.parse(GroupMember.class, list.optJSONObject(i));
                    if (member != null) {
                        member.groupId = groupId;
                        members.add(member);
                    }
                }
                total.onResult(content.has("total") ? content.optInt("total") : null);
                page.onResult(members);
            }
        });
    }
}
