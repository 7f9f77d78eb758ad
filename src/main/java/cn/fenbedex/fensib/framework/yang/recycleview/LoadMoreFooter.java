package cn.fenbedex.fensib.framework.yang.recycleview;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * List footer. While more may follow it shows a small progress bar and asks its ActionInterface to
 * load more each time it comes into view; showNoMore and showEmpty stop that.
 */
public class LoadMoreFooter extends FrameLayout {

    private static final int STATE_MORE = 0;
    private static final int STATE_NO_MORE = 1;
    private static final int STATE_EMPTY = 2;

    private final ProgressBar mProgress;
    private final TextView mText;
    private FooterActions.ActionInterface mActionInterface;
    private int mState = STATE_MORE;

    public LoadMoreFooter(Context context) {
        super(context);
        mProgress = new ProgressBar(context);
        int size = dp(20);
        addView(mProgress, new LayoutParams(size, size, Gravity.CENTER));

        mText = new TextView(context);
        mText.setTextSize(13);
        mText.setTextColor(0xff9b9b9b);
        mText.setGravity(Gravity.CENTER);
        mText.setVisibility(GONE);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setActionInterface(FooterActions.ActionInterface actionInterface) {
        mActionInterface = actionInterface;
    }

    public void showNoMore() {
        mState = STATE_NO_MORE;
        mProgress.setVisibility(GONE);
        mText.setText("没有更多了");
        mText.setVisibility(VISIBLE);
    }

    public void showEmpty() {
        mState = STATE_EMPTY;
        mProgress.setVisibility(GONE);
        mText.setText("");
        mText.setVisibility(GONE);
    }

    /**
     * Replaces the footer's text in its current state, e.g. the note shown once a cap is reached.
     */
    public void setStateText(String text) {
        mProgress.setVisibility(GONE);
        mText.setText(text);
        mText.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted, so the owner may change the list safely (the footer is attached during layout).
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_MORE && mActionInterface != null && isAttachedToWindow()) {
                    mActionInterface.onLoadMore();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY));
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
