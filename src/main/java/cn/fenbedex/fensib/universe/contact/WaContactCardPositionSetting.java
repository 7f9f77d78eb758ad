/*
 * Builds a screen for picking one job position. On construction it fetches a list of candidate
 * names and shows them as single-choice rows, marking the one equal to the preset selection. A tap
 * updates the marks, posts the choice to the server, and passes the label to the caller's
 * callback. A RetryLayout wraps the list and shows the retry, empty or content state. Its retry
 * action reruns the same fetch with the original selection. The adapter field is assigned after
 * the click listener is set; this works because the listener reads the field only when a row is
 * clicked.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.UserSession;
import cn.fenbedex.fensib.framework.yang.recycleview.WaBaseRecycleItem;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleAdapter;
import cn.fenbedex.fensib.framework.yang.recycleview.WaRecycleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.ItemDividerDecoration;
import unnamed.RetryLayout;
import unnamed.StateLayoutConfig;
import unnamed.StringUtils;
import unnamed.TitleBarView;
import unnamed.ViewUtils;

public class WaContactCardPositionSetting extends FrameLayout {

    /**
     * Unlike the city URL, this is an instance field. It takes the session's uid and token each
     * time a screen is constructed.
     */
    private String candidatesUrl = "https://chatbot.api.example/profile/company/position/candidates/list?" + "uid="+ UserSession.getUid()+"&app_id=YOUR_POSITION_APP_ID&token="+UserSession.getToken();
    /**
     * Gets the chosen label on every click. It is called without a null check, so it must not be
     * null.
     */
    private cn.fenbedex.corelib.core.ValueCallback<String> callback;
    private TitleBarView titleBar;
    private ArrayList<PositionSettingItem> positionItems = new ArrayList<>();
    WaRecycleView<SelectableItem> recycleView;
    WaRecycleAdapter<SelectableItem> adapter;
    RetryLayout statusView;

    public WaContactCardPositionSetting(Context context, final String selectPosition, cn.fenbedex.corelib.core.ValueCallback<String> cb) {
        super(context);

        setBackgroundColor(0xffeff1f4);
        callback = cb;

        titleBar = new TitleBarView(context);
        titleBar.setTitle("岗位");
        addView(titleBar);

        recycleView = new WaRecycleView<SelectableItem>(context) {
            @Override
            protected WaBaseRecycleItem<SelectableItem> getItemView(ViewGroup parent, int viewType) {
                return new PositionSettingItem(getContext());
            }
        };

        ItemDividerDecoration decoration = new ItemDividerDecoration(getContext());
        // No divider is drawn above the first row.
        decoration.setDrawFirstDivider(false);
        decoration.setDividerColor(0xfff1f3f5);
        recycleView.addItemDecoration(decoration);
        recycleView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object model, View itemView) {
                // Single choice: only the clicked entry stays selected.
                for (int i = 0; i < adapter.size(); i++) {
                    SelectableItem ent = adapter.get(i);
                    // Entries are matched by identity: the clicked model is the same object the
                    // adapter holds.
                    if (ent == model) {
                        ent.setSelected(true);
                    } else {
                        ent.setSelected(false);
                    }
                }
                // Every row is rebound, so the previously checked row loses its mark.
                adapter.notifyDataSetChanged();
                SelectableItem selectedItem = (SelectableItem) model;
                // The save is posted asynchronously, so the callback receives the label whether or
                // not the save later fails.
                setPosition(selectedItem.getLabel());
                callback.onValue(selectedItem.getLabel());
            }
        });

        adapter = recycleView.getAdapter();

        statusView = new RetryLayout(getContext());
        statusView.setContent(recycleView);
        StateLayoutConfig config = new StateLayoutConfig();
        config.setEmptyText("空空如也~");
        statusView.setConfig(config);

        statusView.setOnRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reuses the selection given to the constructor, not the one last clicked.
                loadPositions(selectPosition);
            }
        });

        addView(statusView);

        // The first fetch starts while the screen is still being constructed.
        loadPositions(selectPosition);
    }

    /**
     * The exception argument is never read. No reply or an unparsable one shows the retry state. A
     * server error message is shown instead of touching the list.
     */
    private void loadPositions(final String selected) {
        HttpUtils.get(candidatesUrl, new HttpUtils.Callback() {
            @Override
            public void done(Exception e, String result) {
                final JSONObject res = StringUtils.parseObject(result);
                if (res == null) {
                    statusView.showRetry();
                    return;
                }
                final String msg = StringUtils.getErrorMessage(res);
                if (msg == null) {
                    // The reply is expected to carry a JSON array of position names under "list".
                    final JSONArray array = res.optJSONArray("list");
                    ArrayList<SelectableItem> list = new ArrayList<>();
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            String name = array.getString(i);
                            SelectableItem model = new SelectableItem();
                            model.setLabel(name);
                            // The selection is compared by label. If several names equal the
                            // selection, each of them is marked. A null selection marks none.
                            if (name.equals(selected)) {
                                model.setSelected(true);
                            } else {
                                model.setSelected(false);
                            }
                            list.add(model);
                        }
                        // The adapter's content is replaced only after the whole array has been
                        // read.
                        adapter.replaceWith(list);
                        // An empty list shows the empty text set in the constructor.
                        statusView.setEmpty(list.isEmpty());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // A failure while reading any entry throws away the partial list. The
                        // adapter keeps its old rows and the empty state is shown.
                        statusView.setEmpty(true);
                    }
                } else {
                    // A server error is reported, and the list and status are left as they were.
                    AppRouter.getInstance().showError(msg);
                }
            }
        });
    }

    /**
     * Sends the given label as company_position together with uid. The refresh runs without
     * waiting for the response, which only tells of a failed save.
     */
    public void setPosition(String position) {
        JSONObject json = new JSONObject();
        // The token goes in the query string, while uid and company_position go in the body.
        String url = "https://chatbot.api.example/profile/user/company/position/put?" + "token=" + UserSession.getToken();
        try {
            json.put("uid", UserSession.getUid());
            json.put("company_position", position);
            HttpUtils.post(url, json.toString(), new HttpUtils.Callback() {
                @Override
                public void done(Exception e, String result) {
                    String error = StringUtils.getReplyError(result);
                    if (error != null) {
                        // Here a failed save is reported with showError; the city screen uses a
                        // toast instead.
                        AppRouter.getInstance().showError(error);
                    }
                }
            });
        } catch (JSONException e) {
        }
        AppRouter.getInstance().refreshPage();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        titleBar.measure(widthMeasureSpec, 0);
        statusView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height - titleBar.getMeasuredHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ViewUtils.layoutView(titleBar, 0, 0);
        ViewUtils.layoutView(statusView, 0, titleBar.getBottom());
    }

    /**
     * A row with a fixed height of 52 scaled dp: the label on the left, a check mark on the right,
     * and a 1dp line along the bottom. The Checkable methods map to the bound entry's selected
     * flag.
     */
    static class PositionSettingItem extends WaBaseRecycleItem<SelectableItem> implements Checkable {

        private final int mHeight = ViewUtils.scaledDp(52);
        private final int mPaddingHorizonal = ViewUtils.scaledDp(16);

        private TextView mName;
        private ImageView mCheckFlag;
        private View mLine;

        public PositionSettingItem(@NonNull Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);

            mName = new TextView(context);
            mName.setTextColor(0xff424242);
            mName.setTextSize(16);
            mName.setSingleLine();
            mName.setEllipsize(TextUtils.TruncateAt.END);
            addView(mName);

            mCheckFlag = new ImageView(context);
            mCheckFlag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mCheckFlag.setImageResource(2131232082);
            mCheckFlag.setVisibility(GONE);
            addView(mCheckFlag);

            mLine = new View(context);
            mLine.setBackgroundColor(0xfff1f3f5);
            addView(mLine);
        }


        @Override
        protected void onModelChanged(SelectableItem model) {
            mModel = model;
            mCheckFlag.setVisibility(mModel.isSelected() ? VISIBLE : GONE);
            mName.setText(mModel.getLabel());
        }

        /**
         * Reads the displayed text, not the model. Text set through setTitleText is replaced the
         * next time a model is bound.
         */
        public String getTitleText() {
            return mName.getText().toString();
        }

        public void setTitleText(String content) {
            mName.setText(content);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewUtils.setSquareSize(mCheckFlag, ViewUtils.scaledDp(20));
            // The label is given a fixed width and a height of 20 scaled dp. For example, at scale
            // 1: 360 - 20 - 16 * 4 = 276 wide.
            ViewUtils.setViewSize(mName, width - mCheckFlag.getMeasuredWidth() - mPaddingHorizonal * 4 , ViewUtils.scaledDp(20));
            // The bottom line uses plain dp, while the rest of the row uses scaled dp.
            ViewUtils.setViewSize(mLine, width, ViewUtils.dp(1));
            setMeasuredDimension(width, mHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            ViewUtils.layoutView(mName, mPaddingHorizonal, (getMeasuredHeight() - mName.getMeasuredHeight()) / 2);
            ViewUtils.layoutView(mCheckFlag, getMeasuredWidth() - mCheckFlag.getMeasuredWidth() - ViewUtils.scaledDp(8), (getMeasuredHeight() - mCheckFlag.getMeasuredHeight()) / 2);
            ViewUtils.layoutView(mLine, 0, getMeasuredHeight() - mLine.getMeasuredHeight());
        }

        @Override
        public boolean isChecked() {
            return mModel.isSelected();
        }

        @Override
        public void setChecked(boolean checked) {
            mModel.setSelected(checked);
            // Rebinding updates the check mark to the new selected state.
            onModelChanged(mModel);
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }
    }
}
