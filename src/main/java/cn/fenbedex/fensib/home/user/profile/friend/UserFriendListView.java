package cn.fenbedex.fensib.home.user.profile.friend;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.universe.main.searchlistings.WaMainSearchListLinkmanItemView;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.TitledPage;

/**
 * A user's friend list page: a title bar over a scrolling list of user rows; a row opens that
 * friend's profile.
 */
public class UserFriendListView extends TitledPage {
    private LinearLayout listLayout;

    /** uid is the user whose friends are listed. */
    public UserFriendListView(Context context, int uid) {
        super(context, null);

        ScrollView scrollView = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        setContent(scrollView);
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    /** Rebuilds the rows from the user objects of the array. */
    public void setModels(JSONArray models) {
        listLayout.removeAllViews();
        for (int i = 0; i < models.length(); i++) {
            try {
                WaMainSearchListLinkmanItemView row = new WaMainSearchListLinkmanItemView(getContext());
                row.setModel(new WaUserInfoModel(models.getJSONObject(i)));
                listLayout.addView(row);
            } catch (JSONException e) {
                // An entry that is not a user object is left out.
            }
        }
    }
}
