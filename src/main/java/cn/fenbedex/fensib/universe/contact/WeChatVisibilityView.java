/*
 * Builds a popup with two exclusive options, public and private, for whether the user's WeChat ID
 * is visible. The constructor checks the option that matches the incoming value. The first tap
 * checks the tapped option, locks out later taps and, after about a second on a worker thread,
 * calls setOpenWeiXin. That method posts the choice, closes the popup right after sending, and
 * passes the chosen value to the callback if the reply reports no error.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.ValueCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpClient;
import unnamed.StringUtils;
import unnamed.TitleBar;
import unnamed.ViewUtils;

/**
 * 微信号是否可见view
 */
public class WeChatVisibilityView extends LinearLayout {

    private TitleBar titleBar;
    private OptionItemView privateOption;
    private OptionItemView publicOption;
    /**
     * Receives PRIVATE or PUBLIC, and only after the server has accepted the change.
     */
    private ValueCallback<String> resultCallback;
    /** Set by the first choice; the popup takes only one. */
    private boolean chosen;
    public WeChatVisibilityView(Context context, String visibility, final ValueCallback<String> resultCallback) {
        super(context);

        this.setOrientation(VERTICAL);
        this.setBackgroundColor(0xfff9f9f9);
        this.resultCallback = resultCallback;
        titleBar = new TitleBar(context);
        titleBar.setTitle("微信是否公开");
        addView(titleBar);

        publicOption = new OptionItemView(context);
        publicOption.setTitle("微信号公开");
        addView(publicOption);

        privateOption = new OptionItemView(context);
        privateOption.setTitle("微信号隐藏");
        addView(privateOption);

        // Only the exact string PRIVATE selects the hidden option; every other value shows public
        // as checked. A null value would throw here.
        if(visibility.equals("PRIVATE")){
            privateOption.setChecked(true);
            publicOption.setChecked(false);
        }else {
            publicOption.setChecked(true);
            privateOption.setChecked(false);
        }

        privateOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The flag is never cleared, so each popup sends at most one change.
                if (chosen) {
                    return;
                }
                chosen = true;
                privateOption.setChecked(true);
                publicOption.setChecked(false);
                // The one-second wait runs off the UI thread, so the new check mark stays on
                // screen before setOpenWeiXin sends the request and closes the popup. An interrupt
                // only cuts the wait short.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }
                        setOpenWeiXin("PRIVATE");
                    }
                }).start();


            }
        });

        // Follows the same flow as the private option, but sends PUBLIC.
        publicOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosen) {
                    return;
                }
                chosen = true;
                publicOption.setChecked(true);
                privateOption.setChecked(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }
                        setOpenWeiXin("PUBLIC");
                    }
                }).start();

            }
        });


    }

    /**
     * @param visibility 可见性 PRIVATE, PUBLIC
     */
    public void setOpenWeiXin(final String visibility){
        // The body carries the current uid and the requested visibility; the session token goes in
        // the query string.
        JSONObject json = new JSONObject();
        String url = "https://backend.example/profile/user/weixin/account/visibility/put?token=" + UserSession.getToken();
        try {
            json.put("uid", UserSession.getUid());
            json.put("weixin_visibility", visibility);
            HttpClient.post(url, json.toString(), new HttpClient.Callback() {
                @Override
                public void done(Exception e, String result) {
                    Logger.debug("mjqqpppp"+visibility+"======"+result);
                    // Reports the requested value once the server took it; a failure is shown
                    // instead.
                    String error = StringUtils.getReplyError(result);
                    if (error != null) {
                        AppRouter.getInstance().showToast(error);
                        return;
                    }
                    resultCallback.onValue(visibility);
                }
            });
        }catch (JSONException ignored){

            // json 格式错误
        }

        // Runs right after the request is issued, or after it is skipped on a JSON error, without
        // waiting for the reply. The callback may therefore fire after the popup has closed.
        AppRouter.getInstance().goBack();


    }

    /**
     * One full-width option row: a single-line title on the left, a check icon on the right that
     * shows only when checked, and a 1 dp divider along the bottom.
     */
    static class OptionItemView extends FrameLayout {
        /**
         * Row height and padding use scaledPx, while the divider thickness uses dpToPx.
         */
        private final int itemHeight = ViewUtils.scaledPx(52);
        private final int padding = ViewUtils.scaledPx(16);

        private TextView titleText;
        private ImageView checkIcon;
        private View divider;

        public OptionItemView(@NonNull Context context) {
            super(context);

            this.setBackgroundColor(0xffffffff);

            titleText = new TextView(context);
            titleText.setTextColor(0xff424242);
            titleText.setTextSize(16);
            titleText.setSingleLine();
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            this.addView(titleText);

            checkIcon = new ImageView(context);
            checkIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            checkIcon.setImageResource(R.drawable.home_user_check_icon);
            checkIcon.setVisibility(View.GONE);
            this.addView(checkIcon);

            divider = new View(context);
            divider.setBackgroundColor(0xfff1f3f5);
            this.addView(divider);
        }

        public void setTitle(String title) {
            titleText.setText(title);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            ViewUtils.measureSquare(checkIcon, ViewUtils.scaledPx(20));
            // The icon is measured even while GONE, so checking does not change the title width.
            // That width is the row width minus the 20-unit icon minus four paddings: for example,
            // 360 - 20 - 64 = 276 if one unit is one pixel.
            ViewUtils.measureExactly(titleText, width - checkIcon.getMeasuredWidth() - padding * 4, ViewUtils.scaledPx(20));
            ViewUtils.measureExactly(divider, width, ViewUtils.dpToPx(1));

            this.setMeasuredDimension(width, itemHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The title starts one padding from the left and is centred vertically. The icon sits
            // 8 units from the right edge, also centred, and the divider runs along the bottom.
            ViewUtils.layoutView(titleText, padding, (this.getMeasuredHeight() - titleText.getMeasuredHeight()) / 2);
            ViewUtils.layoutView(checkIcon, this.getMeasuredWidth() - checkIcon.getMeasuredWidth() - ViewUtils.scaledPx(8), (this.getMeasuredHeight() - checkIcon.getMeasuredHeight()) / 2);
            ViewUtils.layoutView(divider, 0,  getMeasuredHeight()-divider.getMeasuredHeight());
        }


        public void setChecked(boolean check) {
            // Only toggles the icon's visibility; onMeasure sizes the icon either way, so the
            // title's width stays the same.
            if (check) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }
    }


}
