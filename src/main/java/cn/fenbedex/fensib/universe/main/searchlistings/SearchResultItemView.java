/*
 * Renders one content search result: a bold title of up to two lines with a 66dp cover to its
 * right, an optional quote box below and a thin divider at the bottom. setModel fills the title,
 * cover and quote from the model's theme and hides the quote box when its text is blank. onMeasure
 * adds the quote's height only while the box is visible. A tap builds a link from the theme's lego
 * id and opens it together with the stored model. The inner QuoteView draws a filled path from
 * PathUtils above a rounded bar that holds the quoter line and the quote text.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.utils.PathUtils;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.home.user.profile.WaContextThemeAnswerModel;
import cn.fenbedex.fensib.home.user.profile.WaContextThemeOtherModel;
import cn.fenbedex.fensib.home.user.profile.WaSearchResultModel;
import cn.fenbedex.fensib.universe.chat.room.ui.item.QuoteTextHelper;

import unnamed.ImageLoader;
import unnamed.SafeClickListener;
import unnamed.StringUtils;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class SearchResultItemView extends FrameLayout {

    private TextView titleView;
    private ImageView coverView;
    private QuoteView quoteView;
    private View dividerView;

    /**
     * setModel must run before the first tap, since the click listener reads this field.
     */
    private WaSearchResultModel searchResult;
    private int padding;

    public SearchResultItemView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        padding = ViewUtils.dp(16);

        //标题文字
        titleView = new TextView(context);
        //占位文字
        titleView.setText("qqqqqqqq");
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.getPaint().setFakeBoldText(true);
        //最多两条然后用...补位
        titleView.setMaxLines(2);
        titleView.setLineSpacing(ViewUtils.scale(6), 1);
        //这个应该是控制间距
        titleView.setPadding(padding, ViewUtils.dp(8), padding, padding);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
        //右边的封面
        coverView = new ImageView(context);
        coverView.setBackgroundColor(0x33000000);
        addView(coverView);
        //下面是内容整体
        quoteView = new QuoteView(getContext());
        //添加引入
        addView(quoteView);
        //横着的线
        dividerView = new View(context);
        dividerView.setBackgroundColor(ThemeColors.divider());
        addView(dividerView);

        setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String url = "https://www.sample-host.example/board/?lego=" + searchResult.getTheme().getLego_id();
                if (StringUtils.isEmpty(url)) {
                    return;
                }

                AppRouter.getInstance().openLink(url, searchResult);
            }
        });
    }

    public void setModel(WaSearchResultModel model) {
        this.searchResult = model;
        // The model, its theme, answer, cover image and other part are each dereferenced without a
        // check, so all must be non-null.
        WaContextThemeAnswerModel answerModel = model.getTheme().getAnswer();
        titleView.setText(answerModel.getTitle());
        // requestLayout makes the title re-measure for its new text.
        titleView.requestLayout();
        //这里加载右边的封面图片
        ImageLoader.load(coverView, model.getTheme().getAnswer().getCover_img().getSrc());

        //绑定下面的数据
        WaContextThemeOtherModel otherModel = model.getTheme().getOther();
        String quote = otherModel.getQuote();
        String quoter = otherModel.getQuoter();
        //判断一下是否是空的
        if (QuoteTextHelper.isBlank(quote)) {
            // A blank quote hides the whole box, which also leaves its height out of onMeasure.
            quoteView.setVisibility(GONE);
        } else {
            quoteView.setVisibility(VISIBLE);
            quoteView.setQuote(quoter, quote);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = 0;

        // Row height is built from the cover, not the title: the 66dp cover plus scale(16) for the
        // top offset.
        ViewUtils.measureSquare(coverView, ViewUtils.dp(66));
        h += coverView.getMeasuredHeight() + ViewUtils.scale(16);

        // The title takes all the width left of the cover except one padding, e.g. 360 - 66 - 16 =
        // 278dp, and its own padding sits inside that.
        titleView.measure(MeasureSpec.makeMeasureSpec(w - coverView.getMeasuredWidth() - padding, MeasureSpec.EXACTLY), 0);

        // With a quote, h = cover + scale(16) + quote height + scale(24). Without one, h = cover +
        // scale(16) + scale(16).
        if (quoteView.getVisibility() == VISIBLE) {
            ViewUtils.measureExact(quoteView, w - padding * 2, ViewUtils.scale(80));
            h += quoteView.getMeasuredHeight() + ViewUtils.scale(24);
        } else {
            h += ViewUtils.scale(16);
        }

        // The divider is one padding shorter than the row. It is laid out at x = padding, so it
        // reaches the right edge.
        ViewUtils.measureExact(dividerView, w - padding, ViewUtils.dp(0.5f));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Title and cover share the same top offset, and the cover starts at the title's right
        // edge, so the title is laid out first.
        int y = ViewUtils.scale(16);

        ViewUtils.layoutAt(titleView, 0, y);
        ViewUtils.layoutAt(coverView, titleView.getRight(), y);
        if (quoteView.getVisibility() == VISIBLE) {
            // The quote box is anchored one padding above the bottom edge, not placed directly
            // under the title.
            ViewUtils.layoutAt(quoteView, padding, getMeasuredHeight() - quoteView.getMeasuredHeight() - padding);
        }

        ViewUtils.layoutAt(dividerView, padding, getMeasuredHeight() - dividerView.getMeasuredHeight());
    }

    private class QuoteView extends ViewGroup {

        private View accentBar;
        private Paint quotePaint;
        private TextView quoterView;
        private TextView quoteTextView;

        public QuoteView(Context context) {
            super(context);
            // setWillNotDraw(false) is needed for onDraw to run, since a ViewGroup skips its own
            // drawing by default.
            setWillNotDraw(false);

            quotePaint = new Paint();
            quotePaint.setAntiAlias(true);
            quotePaint.setColor(0xffededed);
            quotePaint.setStyle(Paint.Style.FILL);

            accentBar = new View(getContext());
            ViewUtils.setRoundBackground(accentBar, 0xffededed, ViewUtils.scale(4));
            addView(accentBar);
            //推荐人名
            quoterView = new TextView(getContext());
            quoterView.setTextSize(14);
            quoterView.setText("推荐人：@示例账号");
            quoterView.setTextColor(0xff4a4a4a);
            addView(quoterView);
            //推荐语
            quoteTextView = new TextView(getContext());
            quoteTextView.setTextSize(14);
            quoteTextView.setText("1111");
            quoteTextView.setTextColor(0xff4a4a4a);
            addView(quoteTextView);
        }
        //设置推荐人和推荐语
        public void setQuote(String quoter, String quote) {
            // The quoter name goes between the fixed prefix and the fixed account suffix.
            quoterView.setText("推荐人："+quoter+"@示例账号");
            quoteTextView.setText(quote);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Height starts at scale(6) for a strip above the rounded bar, which the bar leaves
            // out.
            int h = ViewUtils.scale(6);

            //这样吧，都给一个精确的
            quoterView.measure(MeasureSpec.makeMeasureSpec(w-ViewUtils.scale(16), MeasureSpec.EXACTLY), 0);
            quoteTextView.measure(MeasureSpec.makeMeasureSpec(w-ViewUtils.scale(16), MeasureSpec.EXACTLY), 0);

            // h = 6 + quoter + 8 + quote + 32 in scaled units, and the bar then covers everything
            // but the top 6.
            h += quoterView.getMeasuredHeight() + ViewUtils.scale(8) + quoteTextView.getMeasuredHeight() + ViewUtils.scale(32);
            ViewUtils.measureExact(accentBar, w, h - ViewUtils.scale(6));

            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // The bar is bottom-aligned, leaving the top scale(6) strip for the drawn path.
            ViewUtils.layoutAt(accentBar, 0, getMeasuredHeight() - accentBar.getMeasuredHeight());
            // The quoter starts scale(22) down, below the strip and inside the bar.
            ViewUtils.layoutAt(quoterView, ViewUtils.scale(8), ViewUtils.scale(22));
            ViewUtils.layoutAt(quoteTextView, ViewUtils.scale(8), quoterView.getBottom() + ViewUtils.scale(8));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A new path is built from fixed scaled values on every draw and filled with the bar's
            // color.
            canvas.drawPath(PathUtils.createPointerPath(ViewUtils.scale(48), 0, ViewUtils.scale(12), ViewUtils.scale(6)), quotePaint);
        }
    }
}
