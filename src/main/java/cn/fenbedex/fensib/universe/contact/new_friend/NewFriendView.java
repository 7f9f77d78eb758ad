/*
 * A page that asks NewFriendManager for the applications as soon as it is built, then fills a
 * scrolling column with one row per application or shows an empty-state text. Each open
 * application gets an accept button. A successful accept sets the model's accepted flag and turns
 * that same button into a grey, inert label in place, without reloading the list.
 */
package cn.fenbedex.fensib.universe.contact.new_friend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ValueCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.home.user.AvatarView;

import java.util.ArrayList;

import unnamed.SafeClickListener;
import unnamed.TitledPage;
import unnamed.ViewUtils;

/**
 * 新的朋友: the friend applications, newest first, each with an accept button.
 */
public class NewFriendView extends TitledPage {
    private LinearLayout listView;
    private NewFriendManager manager;

    public NewFriendView(Context context) {
        super(context, "新的朋友");

        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(listView);
        setContent(scrollView);

        manager = new NewFriendManager(context);
        // Loading starts in the constructor, so each new page fetches afresh.
        manager.loadApplications(new PairCallback<ArrayList<NewFriendManager.Application>, String>() {
            @Override
            public void onResult(ArrayList<NewFriendManager.Application> applications, String error) {
                if (error != null) {
                    // On failure only a toast appears, and the list stays blank without the
                    // empty-state text.
                    AppRouter.getInstance().showToast(error);
                    return;
                }
                showApplications(applications);
            }
        });
    }

    private void showApplications(ArrayList<NewFriendManager.Application> applications) {
        // The list is cleared first so that a second call replaces rows instead of appending to
        // them.
        listView.removeAllViews();
        // This branch is reached only for a successful load with zero entries.
        if (applications.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText("暂无好友申请");
            empty.setTextSize(14);
            empty.setTextColor(0xFF9B9B9B);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(0, ViewUtils.dp(40), 0, 0);
            listView.addView(empty);
            return;
        }
        for (NewFriendManager.Application application : applications) {
            listView.addView(createRow(application));
        }
    }

    private View createRow(final NewFriendManager.Application application) {
        Context context = getContext();
        int padding = ViewUtils.dp(16);
        int avatarSize = ViewUtils.dp(40);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, ViewUtils.dp(8), padding, ViewUtils.dp(8));

        AvatarView avatar = new AvatarView(context);
        // The same 40 dp value goes to setAvatar and to the avatar's layout params.
        avatar.setAvatar(application.user.getAvatar(), avatarSize);
        row.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        TextView name = new TextView(context);
        name.setText(application.user.getNickName());
        name.setTextSize(16);
        name.setTextColor(0xFF2B2B2B);
        name.setSingleLine();
        texts.addView(name);
        TextView hint = new TextView(context);
        hint.setText("请求添加你为好友");
        hint.setTextSize(14);
        hint.setTextColor(0xFFAAAAAA);
        texts.addView(hint);
        // Zero width with weight 1 gives the texts all the width left between avatar and button,
        // which keeps the button at the row's right end.
        row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        final TextView button = new TextView(context);
        button.setTextSize(14);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, ViewUtils.dp(6), padding, ViewUtils.dp(6));
        // An application that is already accepted gets the finished look right away and no click
        // handler.
        if (application.accepted) {
            showAccepted(button);
        } else {
            button.setText("接受");
            button.setTextColor(Color.BLACK);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(ViewUtils.dp(4));
            background.setColor(0xFFFFD500);
            button.setBackground(background);
            button.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    manager.accept(application.user.getUserId(), new ValueCallback<String>() {
                        @Override
                        public void onValue(String message) {
                            if (message == null) {
                                // The model is updated as well, so the Application object agrees
                                // with what the button shows.
                                application.accepted = true;
                                showAccepted(button);
                            } else {
                                // On failure the button keeps its handler, so the user can tap
                                // again.
                                AppRouter.getInstance().showToast(message);
                            }
                        }
                    });
                }
            });
        }
        row.addView(button);
        return row;
    }

    private void showAccepted(TextView button) {
        button.setText("已添加");
        button.setTextColor(0xFF9B9B9B);
        button.setBackground(null);
        // setOnClickListener makes a view clickable even with a null listener, so
        // setClickable(false) must come after it for the label to stay inert.
        button.setOnClickListener(null);
        button.setClickable(false);
    }
}
