/*
 * Builds a full-screen editor for one profile field: an action bar with cancel, title and save, an
 * input row with a clear button, and a hint line stating the length cap. The title string selects
 * the field. It sets the input's cap (1000 characters for "简介", 16 otherwise), the extra format
 * check on save, and the JSON key and endpoint that saveValue posts to. The constructor stores the
 * starting text in UserStore, and save compares the trimmed input with it to refuse unchanged
 * values. A valid save posts the value, calls AppRouter.goBack, then passes the value to the
 * caller's callback.
 */
package cn.fenbedex.fensib.home.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ValueCallback;
import cn.fenbedex.corelib.core.ui.BaseLayout;
import cn.fenbedex.corelib.core.ui.LayoutUtils;
import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.UserSession;
import unnamed.HttpUtils;
import unnamed.ViewUtils;
import unnamed.StringUtils;
import unnamed.UserStore;

public class ProfileEditView extends BaseLayout {

    EditActionBar actionBar;
    EditInputView inputView;
    TextView hintView;

    private String title = "";
    /**
     * Receives the saved value after saveValue has posted it and called goBack.
     */
    private ValueCallback<String> callback;

    public ProfileEditView(Context context, String name, String value, ValueCallback<String> callback) {
        super(context);

        this.setBackgroundColor(0xFFF1F3F5);

        this.callback = callback;
        // Assigned before the children are created because EditInputView's constructor reads title
        // to pick the cap and line mode; setting it later would give every field the 16-character
        // single-line setup.
        this.title = name;

        actionBar = new EditActionBar(getContext(), title);
        actionBar.setBackgroundResource(2131099910);
        addView(actionBar);

        inputView = new EditInputView(getContext());
        inputView.setBackgroundResource(2131231900);
        addView(inputView);

        // The placeholder texts "暂无" and "用户未公开" open as an empty box instead of being edited as
        // real values; setText here also fires the text watcher, which sets the clear button's
        // visibility for the starting text.
        if ("暂无".equals(value) || "用户未公开".equals(value)) {
            inputView.setText("");
        } else {
            inputView.setText(value);
        }
        // Taken after the placeholder mapping, so a placeholder field stores ""; the save handler
        // compares the trimmed input with this snapshot to refuse unchanged values.
        UserStore.getInstance().setCurrentValue(inputView.editText.getText().toString());


        hintView = new TextView(getContext());
        // The 16 and 1000 in these hints match the LengthFilter caps set in EditInputView; the
        // filter applies to typing and setText alike, so save never sees longer text.
        hintView.setText(name + "不能超过16个字呦~");
        hintView.setTextSize(12);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(Color.parseColor("#808080"));
        addView(hintView);

        if (this.title.equals("简介")) {
            hintView.setText(name + "不能超过1000个字呦~");
        }
    }

    /**
     * Top bar: cancel goes back without saving, save validates the input and hands it to saveValue
     * and the callback. The parent measures it as status bar plus title bar height.
     */
    class EditActionBar extends ViewGroup {

        TextView cancelButton;
        TextView titleView;
        TextView saveButton;

        View divider;

        public EditActionBar(Context context, String name) {
            super(context);

            cancelButton = new TextView(getContext());
            cancelButton.setText("取消");
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextSize(16);

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.getInstance().goBack();
                }
            });

            cancelButton.setTextColor(Color.parseColor("#ffa6a6a6"));
            addView(cancelButton);

            titleView = new TextView(getContext());
            titleView.setText("编辑" + name);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(16);
            titleView.setTextColor(Color.parseColor("#ffffffff"));
            addView(titleView);

            saveButton = new TextView(getContext());
            saveButton.setText("保存");
            saveButton.setGravity(Gravity.CENTER);
            saveButton.setTextSize(16);

            saveButton.setTextColor(ViewUtils.getColor(2131099923));

            saveButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Trimmed, so input of only spaces counts as empty and is refused just below.
                    String value
                            = inputView.editText.getText().toString().trim();
                    if ("".equals(value)) {
                        AppRouter.getInstance().showToast(name + "不得为空");
                        return;
                    }
                    // E.g. opening with "Tom" and saving "Tom " trims to "Tom", matches the
                    // snapshot and only shows a toast.
                    if (UserStore.getInstance().getCurrentValue().equals(value)) {
                        AppRouter.getInstance().showToast("未修改" + name + "哦~");
                        return;
                    }

                    // Only this field gets a format check: "a12345" passes with 6 characters,
                    // while "1abcde" fails because it starts with a digit.
                    if (title.equals("微信号")){
                        boolean valid = Pattern.matches("^[a-zA-Z][a-zA-Z0-9_-]{5,19}$", value);//字母开头，可含数字、字母、下划线和减号，共6到20位
                        if (!valid){
                            AppRouter.getInstance().showToast("请输入正确的微信号");
                            return;
                        }
                    }
                    // saveValue has already called goBack by the time callback.onValue runs.
                    saveValue(value);
                    callback.onValue(value);
                }
            });
            addView(saveButton);

            divider = new View(getContext());
            divider.setBackgroundColor(getResources().getColor(2131099803));
            addView(divider);

        }

        /**
         * Builds a JSON body holding uid plus one key chosen by title, posts it to that field's
         * endpoint with the session token in the query string, then goes back. The HttpUtils
         * callback only shows messages; it does not touch the screen or the value callback.
         */
        public void saveValue(String value) {
            JSONObject object = new JSONObject();
            String url = "";
            try {
                object.put("uid", UserSession.getUid());
                if (title.equals("姓名")) {
                    object.put("name", value);
                    url = "https://chatbot.api.app-backend.example/profile/user/name/put?token=" + UserSession.getToken();
                } else if (title.equals("微信号")) {
                    object.put("weixin_account", value);  //微信号是weixin_account
                    url = "https://chatbot.api.app-backend.example/profile/user/weixin/account/put?token=" + UserSession.getToken();
                } else if (title.equals("公司")) {
                    object.put("company", value);
                    url = "https://chatbot.api.app-backend.example/profile/user/company/put?token=" + UserSession.getToken();
                } else if (title.equals("城市")) {
                    object.put("city", value); //城市是city
                    url = "https://chatbot.api.app-backend.example/profile/user/city/put?token=" + UserSession.getToken();
                } else if (title.equals("简介")) {
                    object.put("descr", value);
                    url = "https://chatbot.api.app-backend.example/user/app/update/descr?token=" + UserSession.getToken();
                }

                HttpUtils.post(url, object.toString(), new HttpUtils.Callback() {
                    @Override
                    public void done(Exception e, String response) {
                        try {
                            JSONObject reply = new JSONObject(response);
                            // err_no 0 means the request went through, yet result may still carry
                            // a message; StringUtils.getErrorMessage pulls it out and it is shown
                            // when non-null.
                            if (reply.getInt("err_no") == 0) {
                                String error = StringUtils.getErrorMessage(reply.getJSONObject("result"));
                                if (error != null) {
                                    AppRouter.getInstance().showMessage(error);
                                }

                            } else {
                                AppRouter.getInstance().showMessage("获取验证码失败");
                            }
                        } catch (Exception ex) {
                            // No reply (a network error) or one that is not the expected JSON.
                            ex.printStackTrace();
                            AppRouter.getInstance().showMessage("网络错误，请稍后重试");
                        }
                    }
                });

            } catch (JSONException e) {
            }
            // Runs as soon as HttpUtils.post returns, without waiting for the reply, and also
            // after a JSONException while building the body.
            AppRouter.getInstance().goBack();

        }


        /**
         * Lets the keyboard's Done or Enter reuse the save button's click handler, so keyboard
         * saves pass the same empty, unchanged and format checks.
         */
        public void triggerSave() {
            saveButton.callOnClick();
        }

        /**
         * Width and height come straight from the specs the parent sets; the cancel and save
         * buttons get fixed 35 by 20 dp boxes, the title 70 by 20 dp, and the divider a one-pixel
         * line.
         */
        @SuppressLint("WrongCall")
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);


            LayoutUtils.measure(cancelButton, LayoutUtils.dpToPx(getContext(), 35), LayoutUtils.dpToPx(getContext(), 20));
            LayoutUtils.measure(titleView, LayoutUtils.dpToPx(getContext(), 70), LayoutUtils.dpToPx(getContext(), 20));
            LayoutUtils.measure(saveButton, LayoutUtils.dpToPx(getContext(), 35), LayoutUtils.dpToPx(getContext(), 20));

            LayoutUtils.measure(divider, width, 1);

            this.setMeasuredDimension(width, height);
        }

        @SuppressLint("WrongCall")
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int margin = LayoutUtils.dpToPx(getContext(), 16);
            int y = ViewUtils.getStatusBarHeight();
            // Children are centred in the band below the status bar, not in the whole bar: top =
            // (H + y - h) / 2. E.g. H = 200, y = 60, h = 40 gives 110, so the child spans 110 to
            // 150, centred in 60 to 200.
            LayoutUtils.layout(cancelButton, margin, (getMeasuredHeight() + y - cancelButton.getMeasuredHeight()) / 2);
            LayoutUtils.layout(titleView, (getMeasuredWidth() - titleView.getMeasuredWidth()) / 2, (getMeasuredHeight() + y - titleView.getMeasuredHeight()) / 2);
            LayoutUtils.layout(saveButton, getMeasuredWidth() - margin - cancelButton.getMeasuredWidth(), (getMeasuredHeight() + y - cancelButton.getMeasuredHeight()) / 2);

            LayoutUtils.layout(divider, 0, getMeasuredHeight() - 1);
        }

    }


    /**
     * Input row of one EditText and a clear button shown only while there is text; it reads the
     * outer title during construction.
     */
    class EditInputView extends ViewGroup {

        private EditText editText;
        private ImageView clearButton;

        public EditInputView(Context context) {
            super(context);

            editText = new EditText(getContext());
            editText.setBackgroundDrawable(null);
            editText.setTextSize(16);
            editText.setEllipsize(TextUtils.TruncateAt.END);
            editText.setPadding(0, 0, 0, 0);
            editText.setTextColor(Color.parseColor("#ff383838"));

            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // "简介" allows 1000 characters on several lines with text from the top; every other
            // field is one line capped at 16.
            if ("简介".equals(title)) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)}); //设置输入框最大数量
                editText.setSingleLine(false);
                editText.setPadding(0, ViewUtils.dp(8), 0, ViewUtils.dp(8));
                editText.setGravity(Gravity.TOP);
            } else {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});//设置输入框最大数量
                editText.setMaxLines(1);
                editText.setSingleLine();
            }

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // For IME actions the event can be null. Enter from a hardware keyboard
                    // arrives as a key-down and a key-up event; only the key-down saves.
                    // Returning true consumes it.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        actionBar.triggerSave();
                        return true;
                    }
                    return false;
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // clearButton is created after this listener is added, but text first arrives
                    // through setText from ProfileEditView's constructor, so clearButton exists by
                    // then.
                    if (s == null || "".equals(s.toString())) {
                        clearButton.setVisibility(GONE);
                    } else {
                        clearButton.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Strips Chinese and emoji characters as they are typed into the "微信号" field;
                    // deleting from s inside afterTextChanged makes the EditText call this watcher
                    // again with the shorter text.
                    if (title.equals("微信号") && s.length() > 0) {
                        for (int i = 0; i < s.length(); i++) {
                            char ch = s.charAt(i);
                            if (StringUtils.isChinese(ch) || StringUtils.isEmoji(ch)) {
                                s.delete(i, i + 1); // 里面的字符去掉不显示
                            }
                        }
                    }

                }
            });

            addView(editText);

            clearButton = new ImageView(getContext());
            clearButton.setImageResource(2131231635);
            clearButton.setVisibility(GONE);
            clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText("");
                }
            });
            addView(clearButton);

        }

        /**
         * Also takes focus, so the field is focused when the screen opens.
         */
        public void setText(String value) {
            editText.setText(value);
            editText.requestFocus();
        }

        @SuppressLint("WrongCall")
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // The 64 dp cover the 16 dp left margin, the 16 dp clear button with its 16 dp right
            // margin, and a 16 dp gap.
            int inputWidth = width - ViewUtils.dp(64);
            LayoutUtils.measure(editText, inputWidth, LayoutUtils.dpToPx(getContext(), 24));

            // For "简介" this second measure replaces the first, so the multi-line text fills the
            // full row height the parent gives (120 dp).
            if ("简介".equals(title)) {
                LayoutUtils.measure(editText, inputWidth, height);
            }

            LayoutUtils.measure(clearButton, LayoutUtils.dpToPx(getContext(), 16), LayoutUtils.dpToPx(getContext(), 16));

            this.setMeasuredDimension(width, height);

        }

        @SuppressLint("WrongCall")
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layout(editText, LayoutUtils.dpToPx(getContext(), 16), (this.getMeasuredHeight() - editText.getMeasuredHeight()) / 2);
            LayoutUtils.layout(clearButton, getMeasuredWidth() - LayoutUtils.dpToPx(getContext(), 16) - clearButton.getMeasuredWidth(), (this.getMeasuredHeight() - clearButton.getMeasuredHeight()) / 2);
        }

    }

    /**
     * Bar height is status bar plus title bar, the input row 44 dp (120 dp for "简介") and the hint
     * 17 dp; this view takes the full size it is given.
     */
    @SuppressLint("WrongCall")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        LayoutUtils.measure(actionBar, width, ViewUtils.getTitleBarHeight() + ViewUtils.getStatusBarHeight());

        LayoutUtils.measure(inputView, width, LayoutUtils.dpToPx(getContext(), 44));

        if ("简介".equals(title)) {
            LayoutUtils.measure(inputView, width, LayoutUtils.dpToPx(getContext(), 120));
        }

        LayoutUtils.measure(hintView, width, LayoutUtils.dpToPx(getContext(), 17));

        this.setMeasuredDimension(width, height);
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layout(actionBar, 0, 0);
        // Stacks bar, input and hint with 12 dp gaps: at density 1 with a bar of B px, the input
        // spans B+12 to B+56 and the hint starts at B+44+24 = B+68.
        LayoutUtils.layout(inputView, 0, actionBar.getMeasuredHeight() + LayoutUtils.dpToPx(getContext(), 12));
        LayoutUtils.layout(hintView, 0, actionBar.getMeasuredHeight() + inputView.getMeasuredHeight() + LayoutUtils.dpToPx(getContext(), 24));
    }


}
