/*
 * Builds the spinner, retry panel and empty view once as centred overlays. show(View) makes
 * exactly the passed child visible and hides the rest. The constructor's show(null) runs while
 * content is still null, so nothing is visible until setContent or a show call.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Hosts one content view and shows it, a loading spinner, a retry note with a button, or an empty
 * state (from a StateLayoutConfig). It starts on the content.
 */
public class RetryLayout extends FrameLayout {

    private View content;
    private final ProgressBar loadingView;
    private final LinearLayout retryView;
    private final EmptyView emptyView;
    private View.OnClickListener retryListener;

    public RetryLayout(Context context) {
        super(context);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        retryView = new LinearLayout(context);
        retryView.setOrientation(LinearLayout.VERTICAL);
        retryView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView note = new TextView(context);
        note.setText("加载失败，点击重试");
        note.setTextSize(14);
        note.setTextColor(0xff9b9b9b);
        retryView.addView(note);
        Button button = new Button(context);
        button.setText("重试");
        retryView.addView(button);
        // The listener is looked up at click time, so setOnRetryListener may be called at any
        // point and replaced later. Clicks before that are ignored.
        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        };
        // The note, its button and the empty state's button all share this one dispatcher.
        note.setOnClickListener(retry);
        button.setOnClickListener(retry);
        addView(retryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        emptyView = new EmptyView(context);
        emptyView.button.setOnClickListener(retry);
        addView(emptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        show(null);
    }

    /** Replaces the content view and shows it. */
    public void setContent(View view) {
        // Only one content view is hosted at a time, so the old one is removed first.
        if (content != null) {
            removeView(content);
        }
        content = view;
        // addView throws if the view still has a parent. Index 0 keeps the content beneath the
        // overlay views.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Setting content always switches to it, even if loading or retry was showing.
        show(view);
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    /** Takes the empty state's text and image from the config and shows the empty state. */
    public void setConfig(StateLayoutConfig config) {
        // Applying a config both restyles the empty state and switches to it.
        emptyView.apply(config);
        showEmpty();
    }

    public void showLoading() {
        show(loadingView);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            // Clearing the loading flag shows the content without the fade.
            showContent(false);
        }
    }

    public void showRetry() {
        show(retryView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void setEmpty(boolean empty) {
        if (empty) {
            showEmpty();
        } else {
            // As with setLoading(false), this returns to the content without animating.
            showContent(false);
        }
    }

    /** Shows the content, fading it in when animate is true. */
    public void showContent(boolean animate) {
        show(content);
        // With no content yet, show(null) hides every state and no fade runs.
        if (animate && content != null) {
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(200).start();
        }
    }

    /**
     * Matches by identity. A view other than these four hides them all.
     */
    private void show(View shown) {
        if (content != null) {
            content.setVisibility(content == shown ? VISIBLE : GONE);
        }
        loadingView.setVisibility(loadingView == shown ? VISIBLE : GONE);
        retryView.setVisibility(retryView == shown ? VISIBLE : GONE);
        emptyView.setVisibility(emptyView == shown ? VISIBLE : GONE);
    }

    /** Empty state: image, text and an optional retry button; StateLayout uses it too. */
    static class EmptyView extends LinearLayout {
        private final ImageView image;
        private final TextView text;
        final Button button;

        EmptyView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            image = new ImageView(context);
            image.setVisibility(GONE);
            addView(image);
            text = new TextView(context);
            text.setTextSize(14);
            text.setTextColor(0xff9b9b9b);
            text.setGravity(Gravity.CENTER);
            addView(text);
            button = new Button(context);
            button.setText("重试");
            button.setVisibility(GONE);
            addView(button);
        }

        void apply(StateLayoutConfig config) {
            text.setText(config.getEmptyText());
            int res = config.getImageRes();
            // A resource id of 0 means no image. The previous image is left set but hidden.
            if (res != 0) {
                image.setImageResource(res);
            }
            image.setVisibility(res != 0 ? VISIBLE : GONE);
            // The button's clicks reach the retry listener in RetryLayout. In StateLayout it has
            // no listener.
            button.setVisibility(config.showButton ? VISIBLE : GONE);
        }
    }
}
