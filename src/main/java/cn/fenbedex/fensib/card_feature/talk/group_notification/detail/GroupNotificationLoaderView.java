/*
 * Resolves one notification by key and moves on to the screen it points at, showing a title bar
 * and a retry layout while it works. The constructor starts the work through openByType, which
 * picks a callback for the type and hands it to fetchNotification. fetchNotification downloads the
 * JSON, maps it to a NotificationModel, parses its payload and passes the result to that callback.
 * On success the callback asks the router to close loader views, then opens a post detail view or
 * a fans group. On a failure the retry layout is shown, and tapping it repeats the same type and
 * key.
 */
package cn.fenbedex.fensib.card_feature.talk.group_notification.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.card_feature.talk.group_notification.data.WaGroupLegoPostModel;
import cn.fenbedex.fensib.framework.yang.json.JsonModelParser;
import cn.fenbedex.fensib.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.fensib.widget.TitleBar;

import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.NotificationModel;
import unnamed.RetryLayout;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class GroupNotificationLoaderView extends FrameLayout {

    private TitleBar titleBar;
    private RetryLayout retryView;

    /**
     * type and key are final so the retry listener can replay the same request each time it is
     * tapped.
     */
    public GroupNotificationLoaderView(@NonNull Context context, final String type, final String key) {
        super(context);
        setBackgroundColor(ViewUtils.getColor(R.color.card_bg_normal));

        titleBar = new TitleBar(context);
        addView(titleBar);

        retryView = new RetryLayout(context);
        retryView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry runs the whole lookup again, including the network fetch.
                openByType(type, key);
            }
        });
        addView(retryView);

        openByType(type, key);
    }

    private void openByType(String type, String key) {

        // A type other than these two cases starts no request and never changes the retry layout.
        switch (type) {
            case "group_lego_post":
                fetchNotification(key, new ResultCallback<NotificationModel>() {
                    @Override
                    public void onResult(NotificationModel data) {
                        // A payload of another class or a missing field throws and is caught here,
                        // which leaves this view open with its retry layout.
                        try {
                            WaGroupLegoPostModel legoPostModel = (WaGroupLegoPostModel) data.payload;
                            // The loader is closed before the next view is pushed, so pressing
                            // back from the detail view skips this screen.
                            AppRouter.getInstance().closeViews(GroupNotificationLoaderView.class);
                            AppRouter.getInstance().pushView(new GroupNotificationDetailView(getContext(), legoPostModel.mLegoModel.mId, true));
                        } catch (Exception e) {
                            retryView.showRetry();
                        }
                    }
                });
                break;
            case "group_subscribe_notify":
                fetchNotification(key, new ResultCallback<NotificationModel>() {
                    @Override
                    public void onResult(NotificationModel data) {
                        try {
                            WaGroupLegoPostModel legoPostModel = (WaGroupLegoPostModel) data.payload;
                            // The group name comes from the same post payload class; a payload
                            // without a group model throws and ends in showRetry.
                            String groupName = legoPostModel.mGroupModel.mGroup;
                            AppRouter.getInstance().closeViews(GroupNotificationLoaderView.class);
                            FansGroupManager.getInstance().openGroup(getContext(), groupName);
                        } catch (Exception e) {
                            retryView.showRetry();
                        }
                    }
                });
                break;
        }
    }

    /**
     * The callback runs only for a model that parsed successfully; a body that is not JSON or does
     * not map to a NotificationModel shows retry instead.
     */
    private void fetchNotification(String key, final ResultCallback<NotificationModel> callback) {

        String url = "https://api.service.example/note_center/user/notification/get?key=" + key;
        HttpUtils.get(url, new HttpUtils.Callback() {
            @Override
            public void done(Exception e, String json) {

                // The exception argument is not read here; a failed request is detected only
                // because parsing its body yields no object or model.
                JSONObject jsonObject = StringUtils.parseJson(json);
                if (jsonObject == null) {
                    retryView.showRetry();
                    return;
                }

                NotificationModel data = JsonModelParser.parse(NotificationModel.class, jsonObject);
                if (data == null) {
                    retryView.showRetry();
                    return;
                }

                // The payload is parsed before the callback runs, because both callbacks cast
                // data.payload.
                data.parsePayload();
                callback.onResult(data);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height spec of 0 is UNSPECIFIED, so the title bar picks its own height; the retry
        // layout gets exactly the height that remains.
        titleBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(retryView, width, height - titleBar.getMeasuredHeight());

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        ViewUtils.layoutAt(titleBar, 0, 0);

        ViewUtils.layoutAt(retryView, 0, titleBar.getMeasuredHeight());
    }
}
