/*
 * Builds a full-screen list of industries under a title bar, one tappable row each, with a check
 * mark on the row equal to the current value. A tap starts an asynchronous profile update through
 * HttpUtils, hands the industry to the caller's callback and closes the page without waiting for
 * the reply. A later failure only shows an error through AppRouter.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ValueCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.StringUtils;
import unnamed.TitleBar;
import unnamed.ViewUtils;

/**
 * Industry picker: the industries from res/values/arrays_industry.xml, the current one checked.
 * A tap posts the industry as the user's career_text, hands it to the callback and closes the page.
 */
public class WaOccupationPickView extends LinearLayout {

    public WaOccupationPickView(Context context, String current, final ValueCallback<String> callback) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff9f9f9);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("选择行业");
        addView(titleBar);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scrollView.addView(list);
        // Height 0 with weight 1 lets the scroll view take all the space left under the title bar,
        // so a long list scrolls instead of running past the screen.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        int padding = ViewUtils.dpToPx(16);
        for (final String industry : getResources().getStringArray(R.array.industries)) {
            LinearLayout row = new LinearLayout(context);
            row.setBackgroundColor(0xffffffff);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);

            TextView name = new TextView(context);
            name.setText(industry);
            name.setTextSize(16);
            name.setTextColor(0xff424242);
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            TextView check = new TextView(context);
            check.setText("✓");
            check.setTextSize(16);
            check.setTextColor(0xfff5396d);
            // This is an exact string match, so a null or unknown current value leaves every row
            // unchecked.
            check.setVisibility(industry.equals(current) ? VISIBLE : GONE);
            row.addView(check);

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The save is only started here. The callback and goBack run at once, so the
                    // caller gets the new value even if the server later rejects it.
                    setIndustry(industry);
                    callback.onValue(industry);
                    AppRouter.getInstance().goBack();
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(52));
            // The 1 dp bottom margin lets the grey page background show through as a divider
            // between the white rows.
            params.bottomMargin = ViewUtils.dpToPx(1);
            list.addView(row, params);
        }
    }

    /** Sends the industry as career_text together with uid, as setPosition sends the position; a failed save is shown. */
    private void setIndustry(String industry) {
        JSONObject json = new JSONObject();
        // The session token travels in the query string, while uid and career_text travel in the
        // JSON body.
        String url = "https://chatbot.api.example/profile/user/career/put?" + "token=" + UserSession.getToken();
        try {
            json.put("uid", UserSession.getUid());
            json.put("career_text", industry);
            HttpUtils.post(url, json.toString(), new HttpUtils.Callback() {
                @Override
                public void done(Exception e, String result) {
                    // Only the reply text is examined for an error, and whatever getReplyError
                    // finds is shown through AppRouter.
                    String error = StringUtils.getReplyError(result);
                    if (error != null) {
                        AppRouter.getInstance().showError(error);
                    }
                }
            });
        } catch (JSONException e) {
        }
    }
}
