/*
 * Draws one stream row: an optional date header, a bold title of up to two lines with a square
 * icon to its right, an optional quote box, and a bottom divider. onModelChanged fills these from
 * the model and from the FeedItem's content extra JSON, and decides which optional parts are
 * visible; onMeasure and onLayout read those visibilities to size and place the row. A click opens
 * the first nonempty link among several sources, or else pushes a detail view for the feed item.
 */
package cn.fenbedex.fensib.universe.main.stream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.utils.PathUtils;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.card_feature.talk.group_notification.detail.GroupNotificationDetailView;
import cn.fenbedex.fensib.common.base_model.ContentModel;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.universe.chat.room.ui.item.QuoteTextHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import unnamed.FeedItem;
import unnamed.ImageLoader;
import unnamed.SafeClickListener;
import unnamed.StringUtils;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class WaGroupStreamItemView extends WaBaseRecycleItem<GroupStreamModel> {

    private TextView mTitleView;

    private ImageView mIconView;

    private QuoteView mQuoteView;

    private DateHeaderView mHeader;

    private int mPadding;

    private View mLineView;

    public WaGroupStreamItemView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        // A 16dp side padding shared by the title, the quote box and the divider.
        mPadding = ViewUtils.dpToPx(16);

        mHeader = new DateHeaderView(getContext());
        addView(mHeader);

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(18);
        mTitleView.getPaint().setFakeBoldText(true);
        mTitleView.setMaxLines(2);
        mTitleView.setLineSpacing(ViewUtils.dip2px(6), 1);
        mTitleView.setPadding(mPadding, ViewUtils.dpToPx(8), mPadding, mPadding);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);

        addView(mTitleView);

        mIconView = new ImageView(context);
        addView(mIconView);

        mQuoteView = new QuoteView(getContext());
        addView(mQuoteView);

        mLineView = new View(context);
        mLineView.setBackgroundColor(ThemeColors.lineColor());

        addView(mLineView);

        setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String url = mModel.linkUrl;
                String contentUrl = "";

                // Any failure while reading the content JSON, such as a null feed item or content
                // or unparsable text, leaves contentUrl empty instead of aborting the click.
                try {
                    contentUrl = new JSONObject(mModel.feedItem.content.jsonData).optString("url");


                } catch (Exception e) {
                    // malformed content is ignored
                }

                // The model's link, else the url in the content's JSON; with neither, the content
                // items and then the detail view below are tried.
                String targetUrl = StringUtils.isEmpty(url) ? contentUrl : url;

                if (!StringUtils.isEmpty(targetUrl)) {
                    AppRouter.getInstance().openUrl(targetUrl, mModel);
                    return;
                }

                FeedItem feedItem = mModel.feedItem;

                // Reads the first content item's data model. An empty items list, a null item or a
                // null model lands in the catch and falls through to the detail view.
                try {
                    ContentModel contentModel = feedItem.content.items.get(0).getDataModel();

                    if (!StringUtils.isEmpty(contentModel.url)) {
                        AppRouter.getInstance().openUrl(contentModel.url, mModel);
                        return;
                    }
                } catch (Exception e) {
                    // fall back to the detail view
                }

                AppRouter.getInstance().pushView(new GroupNotificationDetailView(getContext(), feedItem), null);
            }
        });
    }

    @Override
    protected void onModelChanged(GroupStreamModel model) {

        // A time of 0 or less hides the date header; onMeasure and onLayout then skip its height
        // and position.
        if (model.time > 0) {
            mHeader.setVisibility(VISIBLE);
            mHeader.setDate(model.time);
        } else {
            mHeader.setVisibility(GONE);
        }

        mTitleView.setText(model.title);
        mTitleView.requestLayout();

        ImageLoader.load(mIconView, model.iconUrl);

        // The quote and quoter come from the content's extra JSON; optString returns an empty
        // string rather than null when a key is missing.
        JSONObject jsonObject = model.feedItem.content.extra;
        String quote = jsonObject.optString("quote");
        String quoter = jsonObject.optString("quoter");

        if (QuoteTextHelper.isBlank(quote)) {
            mQuoteView.setVisibility(GONE);
        } else {
            mQuoteView.setVisibility(VISIBLE);
            mQuoteView.setQuote(quoter, quote);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        mHeader.measure(width-ViewUtils.dip2px(32), 0);

        // Height is built from top to bottom. The header adds its height plus 16dp when shown,
        // then the 66dp icon adds 16dp more, and finally the quote adds its height plus 24dp, or a
        // plain 16dp when hidden. For example, with no header and no quote the row is 66 + 16 + 16
        // = 98dp.
        int totalHeight = 0;
        if (mHeader.getVisibility() == VISIBLE) {
            totalHeight += mHeader.getMeasuredHeight() + ViewUtils.dip2px(16);
        }

        ViewUtils.measureSquare(mIconView, ViewUtils.dpToPx(66));
        int top = totalHeight + mIconView.getMeasuredHeight() + ViewUtils.dip2px(16);

        // The title takes the width left of the icon, minus one padding. In onLayout the icon
        // starts at the title's right edge, so one padding remains to the icon's right. For
        // example, with width 1080px, icon 198px and padding 48px, the title is 834px wide and the
        // icon spans 834 to 1032px.
        mTitleView.measure(MeasureSpec.makeMeasureSpec(width-mIconView.getMeasuredWidth() - mPadding, MeasureSpec.EXACTLY), 0);

        if (mQuoteView.getVisibility() == VISIBLE) {
            // The quote box spans the width minus padding on both sides. QuoteView ignores the
            // height spec and reports its own content height, so the 80dp passed here does not fix
            // its height.
            ViewUtils.measureExactly(mQuoteView, width-mPadding*2, ViewUtils.dip2px(80));

            top += mQuoteView.getMeasuredHeight() + ViewUtils.dip2px(24);
        } else {
            top += ViewUtils.dip2px(16);
        }

        // A 0.5dp divider spanning the width minus one padding; onLayout places it flush with the
        // bottom, starting one padding in from the left.
        ViewUtils.measureExactly(mLineView, width-mPadding, ViewUtils.floatDpToPx(0.5f));

        setMeasuredDimension(width, top);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children start 16dp below the top. When the header is visible, it pushes the title and
        // icon down by its height plus 16dp.
        int y = ViewUtils.dip2px(16);

        if (mHeader.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(mHeader, mPadding, y);
            y += mHeader.getMeasuredHeight() + ViewUtils.dip2px(16);
        }

        ViewUtils.layoutAt(mTitleView, 0, y);

        ViewUtils.layoutAt(mIconView,  mTitleView.getRight(), y);

        if (mQuoteView.getVisibility() == VISIBLE) {
            // The quote is anchored one padding above the row's bottom instead of being stacked
            // under the title, so its position depends on the height set in onMeasure.
            ViewUtils.layoutAt(mQuoteView, mPadding, getMeasuredHeight() - mQuoteView.getMeasuredHeight() - mPadding);
        }

        ViewUtils.layoutAt(mLineView, mPadding, getMeasuredHeight() - mLineView.getMeasuredHeight());
    }

    /**
     * A 60dp-tall date block: an 8dp accent bar on the left, then a date line at the top and a
     * weekday name at the bottom, both starting 8dp to the right of the bar.
     */
    private class DateHeaderView extends ViewGroup {

        private View accentBar;

        private TextView dateText;

        private TextView weekdayText;

        public DateHeaderView(Context context) {
            super(context);

            accentBar = new View(getContext());
            accentBar.setBackgroundColor(0xffffd500);

            addView(accentBar);

            dateText = new TextView(getContext());
            dateText.setTextSize(16);
            dateText.setTextColor(0xff717171);
            dateText.setText("2019.7.24");

            addView(dateText);

            weekdayText = new TextView(getContext());
            weekdayText.setTextSize(28);
            weekdayText.setTextColor(0xff000000);
            weekdayText.getPaint().setFakeBoldText(true);
            weekdayText.setText("星期三");
            weekdayText.setGravity(Gravity.BOTTOM);

            addView(weekdayText);
        }

        /**
         * Treats the time as epoch milliseconds in the default time zone. Calendar.MONTH is
         * zero-based, hence the +1, so July prints as 7; months and days carry no leading zero.
         */
        public void setDate(long time) {
            Date date = new Date(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            dateText.setText(year + "." + month + "." + day);

            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and weekdayName maps each
            // value to the character that follows the prefix.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            weekdayText.setText("星期" + weekdayName(dayOfWeek));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = ViewUtils.dip2px(60);

            ViewUtils.measureExactly(accentBar, ViewUtils.dip2px(8), height);
            ViewUtils.measureExactly(dateText, width, ViewUtils.dip2px(20));
            ViewUtils.measureExactly(weekdayText, width, ViewUtils.dip2px(36));

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            ViewUtils.layoutAt(accentBar, 0, 0);

            ViewUtils.layoutAt(dateText, accentBar.getRight() + ViewUtils.dip2px(8), 0);
            // The weekday line is bottom-aligned: with a 60dp block and a 36dp text height it
            // starts 24dp down, just below the 20dp date line at the top.
            ViewUtils.layoutAt(weekdayText, dateText.getLeft(), getMeasuredHeight() - weekdayText.getMeasuredHeight());


        }

        /**
         * Any value outside 1 to 7 returns an empty string, leaving only the prefix shown.
         */
        private String weekdayName(int day) {
            if (day == 1) {
                return "日";
            } else if (day == 2) {
                return "一";
            } else if (day == 3) {
                return "二";
            } else if (day == 4) {
                return "三";
            } else if (day == 5) {
                return "四";
            } else if (day == 6) {
                return "五";
            } else if (day == 7) {
                return "六";
            }

            return "";
        }
    }

    /**
     * A grey rounded box holding the recommender line and the quote text, with a small shape
     * painted above the box in onDraw; the box starts 6dp down to leave room for that shape.
     */
    private class QuoteView extends ViewGroup {

        private Paint paint;

        private View accentBar;

        private TextView recommenderText;

        private TextView quoteText;

        public QuoteView(Context context) {
            super(context);

            // A ViewGroup skips onDraw by default; this call enables it so the shape gets painted.
            setWillNotDraw(false);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xffededed);
            paint.setStyle(Paint.Style.FILL);

            accentBar = new View(getContext());
            ViewUtils.setRoundedBackground(accentBar, 0xffededed, ViewUtils.dip2px(4));

            addView(accentBar);

            recommenderText = new TextView(getContext());
            recommenderText.setTextSize(14);
            recommenderText.setText("推荐人：@示例频道");
            recommenderText.setTextColor(0xff4a4a4a);

            addView(recommenderText);

            quoteText = new TextView(getContext());
            quoteText.setTextSize(14);
            quoteText.setText("");
            quoteText.setTextColor(0xff4a4a4a);
            addView(quoteText);
        }

        public void setQuote(String quoter, String quote) {
            recommenderText.setText("推荐人：" + quoter + "@示例频道");
            quoteText.setText(quote);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            int totalHeight = ViewUtils.dip2px(6);

            recommenderText.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dip2px(16), MeasureSpec.EXACTLY), 0);

            quoteText.measure(MeasureSpec.makeMeasureSpec(width - ViewUtils.dip2px(16), MeasureSpec.EXACTLY), 0);

            // Height is a 6dp top strip, the recommender text, an 8dp gap, the quote text and 32dp
            // of padding, split into 16dp above the recommender and 16dp below the quote. The
            // accent background covers everything except the strip. For example, two 20dp lines
            // give 6 + 20 + 8 + 20 + 32 = 86dp.
            totalHeight += recommenderText.getMeasuredHeight() + ViewUtils.dip2px(8) + quoteText.getMeasuredHeight() + ViewUtils.dip2px(32);

            ViewUtils.measureExactly(accentBar, width, totalHeight - ViewUtils.dip2px(6));
            setMeasuredDimension(width, totalHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(accentBar, 0, getMeasuredHeight()-accentBar.getMeasuredHeight());

            // The 22dp offset is the 6dp strip plus the 16dp of top padding inside the box.
            ViewUtils.layoutAt(recommenderText, ViewUtils.dip2px(8), ViewUtils.dip2px(22));

            ViewUtils.layoutAt(quoteText, ViewUtils.dip2px(8), recommenderText.getBottom()+ViewUtils.dip2px(8));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = ViewUtils.dip2px(48);
            int height = ViewUtils.dip2px(6);
            int radius = ViewUtils.dip2px(12);
            // The shape is filled with the box's grey, and its 6dp height matches the strip that
            // onMeasure leaves above the box.
            Path path = PathUtils.createTrianglePath(width, 0, radius, height);
            canvas.drawPath(path, paint);
        }
    }

}
