/*
 * Shows loading progress as a horizontal bar with a grey count line under it, centred with 40dp
 * side padding. The bar and the text are driven separately: setMax and setProgress move only the
 * bar, and setProgressText writes only the text, so a caller updates both for each step.
 */
package cn.fenbedex.fensib.universe.main.group.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.ViewUtils;

/**
 * Loading state of the member list: a horizontal progress bar with a line of text below it.
 */
public class ProgressBarView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView progressText;

    public ProgressBarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(ViewUtils.dp(40), 0, ViewUtils.dp(40), 0);

        // The horizontal style attribute gives a determinate bar that follows setMax and
        // setProgress; without it ProgressBar draws an indeterminate spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressText = new TextView(context);
        progressText.setTextSize(14);
        progressText.setTextColor(0xff999999);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = ViewUtils.dp(12);
        addView(progressText, textParams);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Writes the two numbers exactly as given; for example (3, 10) ends the text with 3/10,
     * whatever the bar currently holds.
     */
    public void setProgressText(int progress, int max) {
        progressText.setText("正在加载 " + progress + "/" + max);
    }
}
