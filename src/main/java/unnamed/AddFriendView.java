/*
 * Lets the user type an account, search for it and send a friend application to the user found.
 * The search button trims the input and passes it to search, whose reply either shows the message
 * row or fills the user row with avatar and nickname and keeps that user in foundUser. The add
 * button calls sendApplication, which reads foundUser, so it does nothing until a search has found
 * someone. Both rows start hidden, and each search reply makes exactly one of them visible.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.home.user.AvatarView;
import cn.fenbedex.fensib.home.user.profile.UserProfileApi;

/**
 * 添加朋友: find a user by account, then send that user a friend application.
 */
public class AddFriendView extends TitledPage {
    private EditText accountInput;
    private TextView messageView;
    private LinearLayout userRow;
    private AvatarView avatarView;
    private TextView nameView;
    /**
     * Result of the latest search; null before any search and after one that finds no user.
     */
    private WaUserInfoModel foundUser;
    /**
     * Pixel edge of the avatar, used both as its layout size and as the size passed to setAvatar,
     * so the picture matches its box.
     */
    private int avatarSize = ViewUtils.dp(40);

    public AddFriendView(Context context) {
        super(context, "添加朋友");
        int padding = ViewUtils.dp(16);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        setContent(content);

        LinearLayout searchRow = new LinearLayout(context);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);
        accountInput = new EditText(context);
        accountInput.setSingleLine(true);
        accountInput.setTextSize(15);
        accountInput.setHint("手机号/微信号/用户ID");
        // Zero width with weight 1 lets the input take all the width the search button leaves.
        searchRow.addView(accountInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView searchButton = createButton("搜索");
        searchButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                search(accountInput.getText().toString().trim());
            }
        });
        searchRow.addView(searchButton);
        content.addView(searchRow);

        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setTextColor(0xFF9B9B9B);
        messageView.setPadding(0, padding, 0, 0);
        messageView.setVisibility(GONE);
        content.addView(messageView);

        userRow = new LinearLayout(context);
        userRow.setGravity(Gravity.CENTER_VERTICAL);
        userRow.setPadding(0, padding, 0, 0);
        avatarView = new AvatarView(context);
        userRow.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(0xFF2B2B2B);
        nameView.setSingleLine();
        nameView.setPadding(padding, 0, padding, 0);
        // Weight 1 makes the name fill the space between the avatar and the add button;
        // single-line keeps a long name from growing the row.
        userRow.addView(nameView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView addButton = createButton("添加");
        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                sendApplication();
            }
        });
        userRow.addView(addButton);
        // Hidden until a search returns a user.
        userRow.setVisibility(GONE);
        content.addView(userRow);
    }

    /**
     * Shared by the search and add buttons: black centred text on a yellow background with 4dp
     * rounded corners.
     */
    private TextView createButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(14);
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);
        button.setPadding(ViewUtils.dp(16), ViewUtils.dp(6), ViewUtils.dp(16), ViewUtils.dp(6));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ViewUtils.dp(4));
        background.setColor(0xFFFFD500);
        button.setBackground(background);
        return button;
    }

    private void search(String account) {
        // Empty input (already trimmed by the caller, so spaces alone count as empty) sends no
        // request and leaves both rows as they were.
        if (account.isEmpty()) {
            return;
        }
        UserProfileApi.fetchUserByAccount(account, new ValueCallback<WaUserInfoModel>() {
            @Override
            public void onValue(WaUserInfoModel user) {
                // Stored before the null check, so a search that finds no one also drops the user
                // an earlier search found and sendApplication returns early.
                foundUser = user;
                if (user == null) {
                    userRow.setVisibility(GONE);
                    messageView.setText("该用户不存在");
                    messageView.setVisibility(VISIBLE);
                    return;
                }
                messageView.setVisibility(GONE);
                avatarView.setAvatar(user.getAvatar(), avatarSize);
                nameView.setText(user.getNickName());
                userRow.setVisibility(VISIBLE);
            }
        });
    }

    private void sendApplication() {
        if (foundUser == null) {
            return;
        }
        // A null reply shows the default confirmation text as the toast; any other reply text is
        // shown as it is.
        UserProfileApi.sendFriendApplication(foundUser.getUserId(), new ValueCallback<String>() {
            @Override
            public void onValue(String message) {
                AppRouter.getInstance().showToast(message == null ? "已发送申请" : message);
            }
        });
    }
}
