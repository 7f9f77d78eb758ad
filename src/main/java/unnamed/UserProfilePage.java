/*
 * Builds a profile screen on TitledPage: the constructor stacks the avatar, name, description and
 * message views in a horizontally centred vertical column and hands that column to TitledPage as
 * its content. setUid starts the introduction request, and its callback either fills the views and
 * the title or shows the error text. Until that callback runs, the avatar and the message are GONE
 * and the texts are empty, so the page shows only the title bar and blank space.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.fensib.home.user.profile.UserProfileApi;
import cn.fenbedex.fensib.home.user.profile.WaProfileRequestModel;

/**
 * A user's profile page: round avatar, name and description from the introduction request, the
 * name also as the title. A failed request shows its message instead.
 */
public class UserProfilePage extends TitledPage {
    private ImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView messageView;
    /**
     * One size serves both as the avatar box's layout size and as the crop size in loadRoundImage,
     * so the cropped picture fits its box exactly; at density 3 it is 240 px.
     */
    private int avatarSize = ViewUtils.dp(80);

    public UserProfilePage(Context context) {
        // The title starts unset because the name only arrives with the setUid reply.
        super(context, null);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(ViewUtils.dp(24), ViewUtils.dp(32), ViewUtils.dp(24), 0);
        // TitledPage measures this column to fill everything below the title bar; the views added
        // after this call still show because they go into the same LinearLayout.
        setContent(content);

        avatarView = new ImageView(context);
        // GONE rather than INVISIBLE, so before a reply the name and description move up into the
        // avatar's space.
        avatarView.setVisibility(GONE);
        content.addView(avatarView, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        nameView = new TextView(context);
        nameView.setTextSize(20);
        nameView.setTextColor(0xff333333);
        nameView.setGravity(Gravity.CENTER);
        nameView.setPadding(0, ViewUtils.dp(12), 0, 0);
        content.addView(nameView);

        descView = new TextView(context);
        descView.setTextSize(14);
        descView.setTextColor(0xff999999);
        descView.setGravity(Gravity.CENTER);
        descView.setPadding(0, ViewUtils.dp(8), 0, 0);
        content.addView(descView);

        messageView = new TextView(context);
        messageView.setTextSize(14);
        messageView.setTextColor(0xff999999);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(GONE);
        content.addView(messageView);
    }

    public void setUid(int uid) {
        UserProfileApi.fetchIntroduction(uid, new PairCallback<WaProfileRequestModel, String>() {
            @Override
            public void onResult(WaProfileRequestModel model, String errMsg) {
                // A null model is the failure case: only the message is shown, and views filled by
                // an earlier successful call keep their content.
                if (model == null) {
                    messageView.setText(errMsg);
                    messageView.setVisibility(VISIBLE);
                    return;
                }
                // Hides the message a previous failed setUid call may have shown.
                messageView.setVisibility(GONE);
                titleBar.setTitle(model.mName);
                avatarView.setVisibility(VISIBLE);
                // A corner radius of half the side turns the square crop into a circle, for
                // example 120 px on a 240 px box.
                ViewUtils.loadRoundImage(avatarView, model.mAvatar, avatarSize, avatarSize, avatarSize / 2);
                nameView.setText(model.mName);
                descView.setText(model.mDesc);
            }
        });
    }
}
