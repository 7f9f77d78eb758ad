/*
 * Builds the city-setting screen: a title bar above a RetryLayout status area, sized and placed by
 * hand. It also defines the checkable row used for city entries. setMyCity saves a chosen city by
 * posting uid and city name, then refreshes the current page without waiting for the reply. The
 * constructor only creates the two children; it does not request cityListUrl or fill the status
 * area.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.widget.WaTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.RetryLayout;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class WaContactCardCitySetting extends FrameLayout {

    /**
     * A row with a fixed height of 40 scaled dp. The name sits on the left and a check mark on the
     * right, visible only while the entry is checked. The Checkable methods read and write the
     * bound entry's checked flag.
     */
    static class CitySettingItem extends WaBaseRecycleItem<ContactEntry> implements Checkable {

        private final int mHeight = ViewUtils.scaledDp(40);
        private final int mPaddingHorizonal = ViewUtils.scaledDp(16);

        private TextView mName;
        private ImageView mCheckFlag;

        public CitySettingItem(@NonNull Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);

            mName = new TextView(context);
            mName.setTextColor(0xff424242);
            mName.setTextSize(14);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mName);

            mCheckFlag = new ImageView(context);
            mCheckFlag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mCheckFlag.setImageResource(2131232082);
            mCheckFlag.setVisibility(GONE);
            addView(mCheckFlag);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewUtils.setSquareSize(mCheckFlag, ViewUtils.scaledDp(20));
            // The name may use the width left after the left margin, the padding and the check
            // mark. For example, at scale 1: 360 - 16 - 16 - 20 = 308.
            int textMaxWidth = width - ViewUtils.scaledDp(16) - mPaddingHorizonal - mCheckFlag.getMeasuredWidth();
            float textWidth = Layout.getDesiredWidth(mName.getText(), mName.getPaint());
            // Short names are measured to their own width, rounded up (120.3 becomes 121). Long
            // names are capped at the limit and ellipsized.
            mName.measure(MeasureSpec.makeMeasureSpec((int) Math.min(textMaxWidth, Math.ceil(textWidth)), MeasureSpec.EXACTLY), 0);
            setMeasuredDimension(width, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutView(mName, mPaddingHorizonal, (getMeasuredHeight() - mName.getMeasuredHeight()) / 2);
            // The check mark's right edge sits 8 scaled dp in from the row's right edge, centred
            // vertically.
            ViewUtils.layoutView(mCheckFlag, getMeasuredWidth() - mCheckFlag.getMeasuredWidth() - ViewUtils.scaledDp(8), (getMeasuredHeight() - mCheckFlag.getMeasuredHeight()) / 2);
        }

        @Override
        protected void onModelChanged(ContactEntry model) {
            // The entry is stored so that isChecked, setChecked and toggle act on it. They need a
            // bound model first.
            mModel = model;
            mCheckFlag.setVisibility(mModel.isChecked() ? VISIBLE : GONE);
            mName.setText(mModel.getName());
        }

        @Override
        public boolean isChecked() {
            return mModel.isChecked();
        }

        @Override
        public void setChecked(boolean checked) {
            mModel.setChecked(checked);
            // Rebinding after the change shows or hides the check mark to match the new state.
            onModelChanged(mModel);
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }
    }

    WaTitleBar titleBar;
    RetryLayout statusView;
    /**
     * A static final is evaluated once, when the class is initialised. The uid and token in this
     * URL are the ones in the session at that moment.
     */
    private static final String cityListUrl = "https://chatbot.api.example/profile/city/candidates/list?parent_id=0&uid=" + UserSession.getUid() + "&app_id=YOUR_CITY_APP_ID&token=" + UserSession.getToken();

    /**
     * Sends uid and city as JSON. The page refresh runs as soon as post returns, without waiting
     * for the callback, which only tells of a failed save.
     */
    public void setMyCity(String cityName) {
        JSONObject json = new JSONObject();
        // The token goes in the query string, while uid and city go in the JSON body.
        String url = "https://chatbot.api.example/profile/user/city/put?" + "token=" +UserSession.getToken();
        try {
            json.put("uid", UserSession.getUid());
            json.put("city", cityName);
            HttpUtils.post(url, json.toString(), new HttpUtils.Callback() {
                @Override
                public void done(Exception e, String result) {
                    // Only the reply text is checked; the exception argument is not read. An error
                    // message from the reply is shown as a toast.
                    String error = StringUtils.getReplyError(result);
                    if (error != null) {
                        AppRouter.getInstance().showToast(error);
                    }
                }
            });
        } catch (JSONException e) {
        }
        AppRouter.getInstance().refreshPage();
    }

    protected WaContactCardCitySetting(Context context) {
        super(context);
        titleBar = new WaTitleBar(context);
        addView(titleBar);
        statusView = new RetryLayout(context);
        addView(statusView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        titleBar.measure(widthMeasureSpec, 0);
        // The status area gets exactly the height left under the title bar. For example, 800 - 100
        // = 700.
        statusView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height - titleBar.getMeasuredHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutView(titleBar, 0, 0);
        // The title bar's bottom is known only after the call above has placed it.
        ViewUtils.layoutView(statusView, 0, titleBar.getBottom());
    }
}
