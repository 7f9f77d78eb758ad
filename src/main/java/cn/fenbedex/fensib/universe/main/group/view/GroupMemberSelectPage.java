package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ErrorCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.profile.UserProfileApi;
import cn.fenbedex.fensib.universe.contact.ContactItem;
import cn.fenbedex.fensib.universe.contact.ContactListView;
import cn.fenbedex.fensib.universe.contact.select.OnMemberChangeListener;
import cn.fenbedex.fensib.universe.contact.select.SelectHost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GroupMember;
import unnamed.HttpRequester;
import unnamed.SafeClickListener;
import unnamed.StringUtils;
import unnamed.TitledPage;
import unnamed.ViewUtils;

/**
 * Picks contacts to invite into the group. The user's contacts show in select mode; those already
 * in the group are checked and cannot be picked. 确定 sends the picked uids to the group's invite
 * endpoint and closes. The group id is the one the given members were loaded for.
 */
public class GroupMemberSelectPage extends TitledPage {

    private ContactListView contactListView;
    private SelectContext selectContext;
    private ArrayList<GroupMember> members;

    public GroupMemberSelectPage(Context context, ArrayList<GroupMember> members) {
        super(context, "选择联系人");
        this.members = members;

        TextView confirmView = new TextView(context);
        confirmView.setText("确定");
        confirmView.setTextSize(16);
        confirmView.setTextColor(0xff333333);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                invite();
            }
        });
        titleBar.addRightView(confirmView, ViewUtils.dp(56), ViewUtils.dp(48));

        // The rows find the host through their context, so the list is built on the host.
        selectContext = new SelectContext(context);
        contactListView = new ContactListView(selectContext, true);
        setContent(contactListView);

        loadContacts();
    }

    private void loadContacts() {
        UserProfileApi.fetchUserInfoList(new ErrorCallback<JSONArray>() {
            @Override
            public void onComplete(Exception e, JSONArray users) {
                if (users == null) {
                    AppRouter.getInstance().showToast("网络错误，请稍后重试");
                    return;
                }
                ArrayList<ContactItem> items = new ArrayList<>();
                for (int i = 0; i < users.length(); i++) {
                    try {
                        ContactItem item = new ContactItem(new WaUserInfoModel(users.getJSONObject(i)));
                        if (isMember(item.getUserId())) {
                            item.selected = true;
                            item.selectable = false;
                        }
                        items.add(item);
                    } catch (JSONException ex) {
                        // An entry that is not a user object is left out.
                    }
                }
                contactListView.setContacts(items);
            }
        });
    }

    private boolean isMember(int uid) {
        for (GroupMember member : members) {
            if (member.id == uid) {
                return true;
            }
        }
        return false;
    }

    private void invite() {
        JSONArray uids = new JSONArray();
        for (ContactItem item : selectContext.picked) {
            uids.put(item.getUserId());
        }
        // Nothing picked: there is no one to invite, so the page just closes.
        if (uids.length() == 0) {
            AppRouter.getInstance().goBack();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("group_id", members.isEmpty() ? "" : members.get(0).groupId);
            body.put("uids", uids);
        } catch (JSONException e) {
            return;
        }
        HttpRequester.postJson("https://api.chatservice.example/group/member/invite", body.toString(), new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception exception, String s) {
                JSONObject content = StringUtils.parseJsonObject(s);
                if (content == null) {
                    AppRouter.getInstance().showToast("网络错误，请稍后重试");
                    return;
                }
                String errMsg = StringUtils.getErrorMessage(content);
                if (errMsg != null) {
                    AppRouter.getInstance().showToast(errMsg);
                    return;
                }
                AppRouter.getInstance().showToast("邀请成功");
                AppRouter.getInstance().goBack();
            }
        });
    }

    /**
     * The select host of the contact rows: keeps the picked contacts and tells the list of each
     * change.
     */
    private static class SelectContext extends ContextWrapper implements SelectHost {
        private final ArrayList<ContactItem> picked = new ArrayList<>();
        private final ArrayList<OnMemberChangeListener> listeners = new ArrayList<>();

        SelectContext(Context base) {
            super(base);
        }

        @Override
        public void addMember(ContactItem item) {
            if (picked.contains(item)) {
                return;
            }
            picked.add(item);
            for (OnMemberChangeListener listener : listeners) {
                listener.onMemberAdd(item);
            }
        }

        @Override
        public void removeMember(ContactItem item) {
            if (!picked.remove(item)) {
                return;
            }
            for (OnMemberChangeListener listener : listeners) {
                listener.onMemberRemove(item);
            }
        }

        @Override
        public void addOnMemberChangeListener(OnMemberChangeListener listener) {
            listeners.add(listener);
        }
    }
}
