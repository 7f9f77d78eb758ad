package cn.fenbedex.fensib.home.user.profile.friend;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.universe.main.searchlistings.WaMainSearchListLinkmanItemView;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.TitleBar;
import unnamed.ViewUtils;

/**
 * A user's friend list page: a title bar over a scrolling list of user rows; a row opens that
 * friend's profile.
 */
public class UserFriendListView extends FrameLayout {
    private TitleBar titleBar;
    private ScrollView scrollView;
    private LinearLayout listLayout;

    /** uid is the user whose friends are listed. */
    public UserFriendListView(Context context, int uid) {
        super(context);
        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(context);
        addView(titleBar);

        scrollView = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        addView(scrollView);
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        titleBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExact(scrollView, width, height - titleBar.getMeasuredHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(titleBar, 0, 0);
        ViewUtils.layoutAt(scrollView, 0, titleBar.getMeasuredHeight());
    }
}
