/*
 * Shows one post as a scrollable column of title, author line and body, inside a RetryLayout that
 * switches between loading, retry and content. The private constructor builds the views. One
 * public constructor binds a FeedItem at once; the other fetches the post by id through load. On
 * success load calls bind, and on any failure it shows retry, whose button calls load again. bind
 * fills the title bar and the three text views, and falls back to the post summary when the
 * content text is empty.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.fensib.UserSession;

import org.json.JSONObject;

import unnamed.FeedItem;
import unnamed.HttpRequester;
import unnamed.RetryLayout;
import unnamed.StringUtils;
import unnamed.TitledPage;
import unnamed.ViewUtils;

/**
 * A post's page: its title, author and text. Built from a feed item, or loaded by the post's id,
 * with the retry layout when loading fails.
 */
public class GroupNotificationDetailView extends TitledPage {

    /**
     * Wraps the scroll view; every path through the constructors and load ends in showContent or
     * showRetry on it.
     */
    private final RetryLayout retryLayout;
    private TextView titleText;
    private TextView authorText;
    private TextView contentText;

    public GroupNotificationDetailView(Context context, FeedItem feedItem) {
        // Builds the views first, so bind has text views to fill; this path always shows the title
        // bar.
        this(context, true);
        bind(feedItem);
        // Nothing is fetched on this path, so the content is shown straight away.
        retryLayout.showContent(true);
    }

    /**
     * Loads the post with this id from the server; withTitleBar false leaves out the title bar.
     */
    public GroupNotificationDetailView(Context context, final long legoId, boolean withTitleBar) {
        this(context, withTitleBar);
        // The retry button reloads the same id, so a failed fetch can be repeated any number of
        // times.
        retryLayout.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load(legoId);
            }
        });
        load(legoId);
    }

    private GroupNotificationDetailView(Context context, boolean withTitleBar) {
        super(context, null);
        titleBar.setVisibility(withTitleBar ? VISIBLE : GONE);

        // The same 16dp padding goes on all four sides of the column.
        int padding = ViewUtils.dpToPx(16);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(padding, padding, padding, padding);

        titleText = new TextView(context);
        titleText.setTextSize(20);
        titleText.setTextColor(Color.BLACK);
        titleText.getPaint().setFakeBoldText(true);
        column.addView(titleText);

        authorText = new TextView(context);
        authorText.setTextSize(14);
        authorText.setTextColor(0xff717171);
        authorText.setPadding(0, ViewUtils.dpToPx(8), 0, ViewUtils.dpToPx(16));
        column.addView(authorText);

        contentText = new TextView(context);
        contentText.setTextSize(16);
        contentText.setTextColor(0xff4a4a4a);
        // Adds 6dp between lines with a multiplier of 1, so each line is its normal height plus
        // 6dp.
        contentText.setLineSpacing(ViewUtils.dpToPx(6), 1);
        column.addView(contentText);

        // The column goes in a ScrollView so that a long body can scroll.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(column);

        retryLayout = new RetryLayout(context);
        retryLayout.setContent(scrollView);
        setContent(retryLayout);
    }

    private void load(long legoId) {
        // The loading state shows until the reply replaces it with retry or content.
        retryLayout.showLoading();
        // The session uid and token are read on each call, so a retry uses the current session.
        String url = "https://api.chatservice.example/lego/detail?id=" + legoId
                + "&uid=" + UserSession.getUid() + "&token=" + UserSession.getToken();
        HttpRequester.get(url, new HttpRequester.ResponseListener() {
            @Override
            public void done(Exception e, String body) {
                JSONObject reply = StringUtils.parseJson(body);
                FeedItem feedItem = null;
                // Counts as success only when there is no exception, the body parses as JSON and
                // there is no error message; otherwise feedItem stays null.
                if (e == null && reply != null && StringUtils.getErrorMessage(reply) == null) {
                    feedItem = FeedItem.parse(reply.optJSONObject("lego"));
                }
                // A null from FeedItem.parse ends here too, the same as any failed check above.
                if (feedItem == null) {
                    retryLayout.showRetry();
                    return;
                }
                bind(feedItem);
                retryLayout.showContent(true);
            }
        });
    }

    private void bind(FeedItem feedItem) {
        titleBar.setTitle(feedItem.title);
        titleText.setText(feedItem.title);
        // Expects the item to carry an author and content, because bind reads both without null
        // checks.
        authorText.setText(feedItem.author.name);

        String text = feedItem.content.jsonData;
        // A content jsonData that is null or "" shows the summary instead; any non-empty text is
        // shown as it is.
        contentText.setText(TextUtils.isEmpty(text) ? feedItem.summary : text);
    }
}
