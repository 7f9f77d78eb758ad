/*
 * Builds a full-screen phone login screen with a logo, a phone-and-code form, a rounded enter
 * button, a hidden agreement link, an overlay feature container and a credit strip, all placed by
 * hand in onMeasure and onLayout. Tapping the enter button calls the form's submit, but only while
 * the label shows the default text. submit checks the fields, starts the cycling loading label,
 * gets a session from UserCenter and logs in with the code. A reply code of 1009 or 1005 is
 * retried as a registration. Success saves the user and notifies loginCallback, and the failure
 * branches stop the animation and restore the label.
 */
package cn.fenbedex.fensib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.LogUtil;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.SafeRunnable;
import cn.fenbedex.corelib.core.ui.BaseViewGroup;
import cn.fenbedex.corelib.core.utils.KeyboardUtils;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.R;
import cn.fenbedex.fensib.home.user.UserAgreementView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.FeatureContainer;
import unnamed.LoginConfig;
import unnamed.NetRequest;
import unnamed.SafeClickListener;
import unnamed.StringUtils;
import unnamed.UserCenter;
import unnamed.ViewUtils;

/**
 * 启动页
 */

public class LoginView extends FrameLayout {

    private ImageView logoView;
    private LoginFormView formView;
    private EnterCircleButton enterButton;
    private TextView agreementView;
    /**
     * Set through setOnLoginCallback. handleLoginSuccess calls onResult(null) on it with no null
     * check, so it must be set before any login can succeed.
     */
    private ResultCallback loginCallback;
    /**
     * Added after every other child except the credit strip and measured to the whole view, so
     * features shown in it cover the login form. Agreement taps open UserAgreementView here, and
     * back-key releases are offered to it first.
     */
    private FeatureContainer featureContainer;
    private PoweredByView poweredByView;

    private boolean loginEnabled = true;

    /**
     * Html.fromHtml parses these frames, and each one recolours a different run of the trailing
     * dots. loadingAnimator shows them in order, 0, 1, 2, 3, 0, and so on.
     */
    private String[] loadingFrames = {
            "登录中...",
            "登录中.<font color='#ffd500'>..</font>",
            "登录中..<font color='#ffd500'>.</font>",
            "登录中<font color='#ffd500'>...</font>"
    };

    /**
     * Index of the next frame to show. It wraps modulo the frame count and is never reset, so a
     * later run resumes where the last one stopped.
     */
    private int frameIndex = 0;

    /**
     * Contains "注册", which the enter button's click handler requires before it submits. Every
     * failure branch writes this text back so the button works again.
     */
    private String defaultButtonText = "登录/注册";

    /**
     * Shows one frame and reposts itself every 500 ms until removeCallbacks(loadingAnimator) is
     * called. A full cycle of four frames takes 2 s.
     */
    private SafeRunnable loadingAnimator = new SafeRunnable() {

        @Override
        public void doRun() {
            String frame = loadingFrames[frameIndex];
            enterButton.label.setText(Html.fromHtml(frame));

            frameIndex = (frameIndex + 1) % loadingFrames.length;

            postDelayed(loadingAnimator, 500);
        }
    };

    private long startTime;

    public LoginView(Context context) {
        super(context);

        this.setBackgroundColor(Color.BLACK);

        startTime = System.currentTimeMillis();

        logoView = new ImageView(getContext());
        logoView.setImageResource(R.drawable.icon_start_title);
        this.addView(logoView);

        // REGISTER_LOGIN mode keeps the password row hidden and lays the code row out in its
        // place.
        formView = new LoginFormView(getContext(), LoginConfig.Mode.REGISTER_LOGIN);
        this.addView(formView);

        enterButton = new EnterCircleButton(getContext());
        // Ignores rapid repeat taps. It submits only when the label is not a loading frame (all of
        // them contain "登录中") and does contain "注册". The initial "进入圈子" text and the loading
        // frames therefore never submit.
        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isFastClick()) {
                    return;
                }
                if (!enterButton.label.getText().toString().contains("登录中")) {
                    if (enterButton.label.getText().toString().contains("注册")) {
                        formView.submit();
                    }

                }
            }
        });
        this.addView(enterButton);

        agreementView = new TextView(context);
        // Starts GONE. It is still measured and laid out below the enter button, so showing it
        // needs no layout change.
        agreementView.setText(Html.fromHtml("登录/注册即代表阅读并同意<font color='#070711'><b>服务协议</b></font>"));
        final int margin = ViewUtils.dpToPx(16);

        // The listener reads featureContainer when it is tapped. By then the constructor has
        // assigned the field, even though the field is set further down.
        agreementView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UserAgreementView userAgreementView = new UserAgreementView(getContext());
                userAgreementView.setFeatureView(featureContainer);
                featureContainer.showFeature(userAgreementView, null);
            }
        });

        agreementView.setPadding(margin, 0, margin, 0);
        agreementView.setGravity(Gravity.CENTER_HORIZONTAL);
        agreementView.setVisibility(GONE);
        this.addView(agreementView);

        featureContainer = new FeatureContainer(context);
        this.addView(featureContainer);



        poweredByView = new PoweredByView(context);
        this.addView(poweredByView);

        // Swaps the initial label for defaultButtonText after 300 ms. Until then, taps on the
        // button do nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                enterButton.label.setText(defaultButtonText);
            }
        }, 300);

    }

    public void setOnLoginCallback(ResultCallback callback) {
        this.loginCallback = callback;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.debug("dev: splash remove");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key's release is offered to featureContainer.handleBack() first. A true result
        // consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && featureContainer.handleBack()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Heights come from ViewUtils.scaledDp. The enter button loses scaledDp(74) on each side: with
     * a width of 1080 px and scaledDp(74) at 200 px, it is 680 px wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        ViewUtils.measureExactly(logoView, width, ViewUtils.scaledDp(200));
        ViewUtils.measureExactly(formView, width, ViewUtils.scaledDp(120));
        ViewUtils.measureExactly(enterButton, width - 2 * ViewUtils.scaledDp(74), ViewUtils.scaledDp(44));

        ViewUtils.measureWidth(agreementView, width);

        ViewUtils.measureExactly(featureContainer, width, height);
        ViewUtils.measureExactly(poweredByView, width, ViewUtils.scaledDp(24));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Centred horizontally, with its top 112 scaled dp below this view's top.
        ViewUtils.layoutAt(logoView, (getMeasuredWidth() - logoView.getMeasuredWidth()) / 2, ViewUtils.scaledDp(112));

        int y = logoView.getBottom() + ViewUtils.dpToPx(16);
        ViewUtils.layoutAt(formView, 0, y);

        int navigationHeight = getNavigationBarHeight();
        // Anchors the button scaledDp(196) above the bottom, less the navigation bar height, but
        // never closer than scaledDp(44) under the form. For example, height 2000, 500 for the
        // offset, 120 for the bar, form bottom 900 and a gap of 120 give max(1380, 1020) = 1380.
        int enterY = Math.max(getMeasuredHeight() - ViewUtils.scaledDp(196) - navigationHeight, formView.getBottom() + ViewUtils.scaledDp(44));
        ViewUtils.layoutAt(enterButton, (getMeasuredWidth() - enterButton.getMeasuredWidth()) / 2, enterY);

        ViewUtils.layoutCenterHorizontal(agreementView, this, enterButton.getBottom() + ViewUtils.dpToPx(32));

        // Fills the whole view, so any feature shown lies over everything laid out above.
        ViewUtils.layoutAt(featureContainer, 0, 0);

        // Keeps 14 dp between the credit strip and the bottom edge.
        ViewUtils.layoutAt(poweredByView, 0, getMeasuredHeight() - poweredByView.getMeasuredHeight() - ViewUtils.dpToPx(14));
    }

    /**
     * Looks up the platform dimen "navigation_bar_height" by name. The result is the resource's
     * size, whether or not a bar is shown. If the name does not resolve, getIdentifier returns 0
     * and getDimensionPixelSize throws Resources.NotFoundException.
     */
    private int getNavigationBarHeight() {
        Resources resources = getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("ui", "Navi height:" + height);
        return height;
    }


    /**
     * Holds one full-size label with a rounded yellow background. The label is public because
     * LoginView reads and sets its text to track idle and loading states.
     */
    class EnterCircleButton extends ViewGroup{

        public TextView label = new TextView(getContext());
        private GradientDrawable background;

        public EnterCircleButton(Context context) {
            super(context);

            label.setText("进入圈子");
            label.setGravity(Gravity.CENTER);
            label.setTextSize(18);
            label.setTextColor(0xFF000000);
            this.addView(label);

            background = new GradientDrawable();
            background.setCornerRadius(ViewUtils.scaledDp(14));
            background.setColor(0xFFFFD500);
            label.setBackground(background);
        }

        /**
         * Dims the background to 0xCC alpha on press and restores full opacity on release or
         * cancel. It still returns super's result, so the click listener keeps working.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    background.setColor(0xCCFFD500);
                    break;
                case MotionEvent.ACTION_UP:
                    background.setColor(0xFFFFD500);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    background.setColor(0xFFFFD500);
                    break;
            }

            return super.onTouchEvent(event);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The label always fills the button, so its background drawable is the button's whole
            // shape.
            ViewUtils.measureExactly(label, width, height);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            ViewUtils.layoutAt(label, 0, 0);
        }
    }

    /**
     * Stacks the phone, password and code rows. loginMode decides which rows share a slot in
     * onLayout, and submit drives the request chain from the phone and code rows.
     */
    class LoginFormView extends ViewGroup {

        private LoginInputField phoneInput;
        private LoginInputField passwordInput;
        private LoginInputField codeInput;
        private LoginConfig.Mode loginMode;

        public LoginFormView(Context context, LoginConfig.Mode mode) {
            super(context);

            this.loginMode = mode;

            phoneInput = new LoginInputField(context, R.drawable.icon_common_phone, "请输入手机号");
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            // An 11-character length filter on the phone field.
            phoneInput.setMaxLength(11);
            this.addView(phoneInput);

            passwordInput = new LoginInputField(context, R.drawable.icon_common_password, "密码");
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setEyeVisible(GONE);
            passwordInput.setVisibility(GONE);
            this.addView(passwordInput);

            codeInput = new LoginInputField(context, R.drawable.icon_common_code, "请输入验证码");
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeInput.setMaxLength(6);
            codeInput.setVerificationCodeVisible(VISIBLE);
            // Shows a tip when the phone field is empty. Otherwise it asks for a code in "login"
            // mode.
            codeInput.setGetCodeClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(phoneInput.getText()))
                        AppRouter.getInstance().showTip("请输入手机号");
                    else
                        requestVerificationCode("login");
                }
            });
            this.addView(codeInput);
        }

        /**
         * Both fields must be non-empty, or a tip is shown and nothing is sent. The loading label
         * starts first, and because its frames contain "登录中", the click handler blocks further
         * submits while the request runs.
         */
        public void submit() {
            if (TextUtils.isEmpty(getPhone())) {
                AppRouter.getInstance().showTip("手机号不能为空");
                AppRouter.getInstance().hideLoading();
                return;
            }
            if (TextUtils.isEmpty(getCode())) {
                AppRouter.getInstance().showTip("验证码不能为空");
                AppRouter.getInstance().hideLoading();
                return;
            }

            post(loadingAnimator);
            KeyboardUtils.hideSoftInput(enterButton);

            AppRouter.getInstance().showLoading();

            Analytics.getInstance().trackEvent(getContext(), "login_signuplogin_btn");

            // The uid is checked only after ensureSession returns; a uid of 0 counts as having no
            // session. The cookie passed in is not read.
            UserCenter.getInstance().ensureSession(true, new DataCallback<String>() {
                @Override
                public void onValue(String cookie) {
                    if (UserCenter.getInstance().getUid() != 0) {
                            UserCenter.getInstance().loginWithCode(phoneInput.getText(), codeInput.getText(),
                                    new NetRequest.Callback() {
                                        @Override
                                        public void done(Exception e, String s) {
                                            //网络错误
                                            JSONObject rootObject = StringUtils.parseJson(s);

                                            // StringUtils.parseJson returned null for this reply,
                                            // so the attempt ends with a network-error toast and
                                            // the default label.
                                            if (rootObject == null) {
                                                AppRouter.getInstance().hideLoading();
                                                AppRouter.getInstance().showToast("网络错误，请稍后重试");
                                                LoginView.this.removeCallbacks(loadingAnimator);
                                                enterButton.label.setText(defaultButtonText);
                                                return;
                                            }
                                            // Covers replies whose error
                                            // StringUtils.getErrorMessage finds before the
                                            // response code is parsed.
                                            String err = StringUtils.getErrorMessage(rootObject);
                                            if (err != null) {
                                                AppRouter.getInstance().hideLoading();
                                                AppRouter.getInstance().showToast(err);
                                                LoginView.this.removeCallbacks(loadingAnimator);
                                                enterButton.label.setText(defaultButtonText);
                                                return;
                                            }
                                            // parseResponseCode also hides loading and may toast
                                            // err_msg. 0, 1005 and 1009 get further handling here;
                                            // any other code ends the attempt as an error.
                                            int code = parseResponseCode(e, s);
                                            if (code == 0) {
                                                handleLoginSuccess(s);
                                            } else if (code == 1009
                                                    || code == 1005) {
                                                // retry by registering with the same verification code
                                                UserCenter.getInstance().registerWithCode(phoneInput.getText(), "PASSWORD_PLACEHOLDER",
                                                        codeInput.getText(),
                                                        new NetRequest.Callback() {
                                                            @Override
                                                            public void done(Exception e, String s) {
                                                                // The register reply goes through the same
                                                                // parseResponseCode, so only 0 succeeds. Every other
                                                                // code, including 1009 or 1005 again, ends in
                                                                // handleLoginError.
                                                                int code = parseResponseCode(e, s);
                                                                if (code == 0) {
                                                                    handleLoginSuccess(s);
                                                                } else {
                                                                    handleLoginError(s);
                                                                }
                                                            }
                                                        });
                                            } else {
                                                handleLoginError(s);
                                            }

                                        }
                                    });
                        } else {
                            // No session: the attempt ends as a network error.
                            AppRouter.getInstance().hideLoading();
                            handleLoginError(null);
                        }
                }
            });
        }

        /**
         * Saves the reply's "result" object, marks the user logged in, notifies loginCallback and
         * stops the animation. The label keeps its last loading frame. If "result" is missing, the
         * exception is only printed: the animation keeps running and the callback is not called.
         */
        private void handleLoginSuccess(String s) {
            try {
                JSONObject rootObject = new JSONObject(s);
                JSONObject result = rootObject.getJSONObject("result");
                UserCenter.getInstance().saveUserInfo(result);

                UserCenter.getInstance().setLoggedIn(true);
                LoginView.this.loginCallback.onResult(null);
                LoginView.this.removeCallbacks(loadingAnimator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Always hides loading first. An exception or empty body gives -1. With err_no 0: no
         * err_code gives 0, err_code 0 gives 0, and any other err_code is returned, toasting
         * err_msg except for 1008 and 1005. For example,
         * {"err_no":0,"result":{"err_code":1009,"err_msg":"x"}} toasts x and returns 1009. A
         * nonzero err_no or unparsable JSON is logged as login_network_error and gives -1.
         */
        private int parseResponseCode(Exception e, String s) {
            AppRouter.getInstance().hideLoading();
            if (e != null || TextUtils.isEmpty(s)) {
                return -1;
            }

            try {
                JSONObject rootObject = new JSONObject(s);

                int errno = rootObject.getInt("err_no");
                if (errno == 0) {
                    JSONObject result = rootObject.getJSONObject("result");
                    if (result.has("err_code"))
                    {
                        int code = result.getInt("err_code");
                        if (code != 0) {
                            if (code != 1008 && code != 1005) {
                                if (result.has("err_msg"))
                                    AppRouter.getInstance().showToast(result.getString("err_msg"));
                            }
                            return code;
                        } else {
                            return 0;
                        }
                    }
                } else {
                    // The event value is the raw reply body with the current uid appended.
                    Analytics.getInstance().trackEventWithValue(getContext(), "login_network_error",
                            s + "/uid=" + UserCenter.getInstance().getUid());
                    return -1;
                }
                return 0;
            } catch (JSONException parseError) {
                parseError.printStackTrace();
                Analytics.getInstance().trackEventWithValue(getContext(), "login_network_error",
                        s + "/uid=" + UserCenter.getInstance().getUid());
            }

            return -1;
        }

        public String getPhone() {
            return phoneInput.getText();
        }

        public String getCode() {
            return codeInput.getText();
        }

        /**
         * Toasts the reply's result.err_msg; a result without err_msg gives an empty toast. Any
         * parse failure, including the null passed on the no-session path, where JSONObject throws
         * on null input, shows the generic network tip instead. Either way the animation stops and
         * the default label returns.
         */
        public void handleLoginError(String s) {
            try {
                JSONObject rootObject = new JSONObject(s);
                JSONObject result = rootObject.getJSONObject("result");
                String errorMsg = result.optString("err_msg");
                AppRouter.getInstance().showToast(errorMsg);
            } catch (Exception e) {
                AppRouter.getInstance().showToast("网络可能不太好");
            }
            LoginView.this.removeCallbacks(loadingAnimator);
            enterButton.label.setText(defaultButtonText);
        }

        /**
         * A transport error or empty body shows a tip and leaves the code field as it was.
         * Otherwise the field is made focusable before the reply is parsed.
         */
        private void requestVerificationCode(String mode) {
            UserCenter.getInstance().requestVerificationCode(phoneInput.getText(), mode, new NetRequest.Callback() {
                public void done(Exception e, String s) {
                    if ((e != null) || (TextUtils.isEmpty(s))) {
                        AppRouter.getInstance().showTip("网络可能不太好");
                        return;
                    }


                    codeInput.editText.setFocusable(true);
                    codeInput.editText.setFocusableInTouchMode(true);

                    try {
                        JSONObject obj = new JSONObject(s);

                        int errno = obj.getInt("err_no");
                        // Only err_no 0 with no error in result focuses the code field and starts
                        // the 60 s countdown. Unparsable JSON gets the network tip.
                        if (errno == 0) {
                            JSONObject result = obj.getJSONObject("result");
                            String err = StringUtils.getErrorMessage(result);
                            if (err == null) {
                                codeInput.editText.requestFocus();
                                codeInput.startCountdown();
                            } else {
                                result.getString("err_msg").equals("该手机号已经注册过");
                                AppRouter.getInstance().showToast(err);
                            }
                        } else {
                            // A nonzero err_no shows a fixed failure toast without parsing the
                            // reply's result.
                            AppRouter.getInstance().showToast("获取验证码失败");
                        }
                    } catch (JSONException parseError) {
                        parseError.printStackTrace();
                        AppRouter.getInstance().showTip("网络可能不太好");
                    }
                }
            });
        }

        /**
         * Each row is narrower than the form by 64 scaled dp, 32 on each side. Every row gets the
         * form's height, but LoginInputField.onMeasure sets its own height to rowHeight whatever
         * it is given.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            int inputWidth = width - ViewUtils.scaledDp(64);

            ViewUtils.measureExactly(phoneInput, inputWidth, height);
            ViewUtils.measureExactly(passwordInput, inputWidth, height);
            ViewUtils.measureExactly(codeInput, inputWidth, height);

            setMeasuredDimension(width, height);
        }

        /**
         * The phone row sits at y 0 and the password row one row height lower. BIND and
         * REGISTER_LOGIN put the code row in that same second slot. SET_PWD moves the password row
         * back to y 0. LOGIN places no code row. Any other mode puts the code row third: with 60
         * dp rows, at 120 dp.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = (getMeasuredWidth() - phoneInput.getMeasuredWidth()) / 2;
            ViewUtils.layoutAt(phoneInput, x, 0);

            int y = 0 + phoneInput.getMeasuredHeight();
            ViewUtils.layoutAt(passwordInput, x, y);

            if (loginMode == LoginConfig.Mode.BIND || loginMode == LoginConfig.Mode.REGISTER_LOGIN) {
                ViewUtils.layoutAt(codeInput, (getMeasuredWidth() - codeInput.getMeasuredWidth()) / 2, y);
            } else if (loginMode == LoginConfig.Mode.SET_PWD) {
                y = y -  phoneInput.getMeasuredHeight();
                ViewUtils.layoutAt(passwordInput, x, y);
            } else if (loginMode == LoginConfig.Mode.LOGIN) {

            } else {
                y += passwordInput.getMeasuredHeight();
                ViewUtils.layoutAt(codeInput, (getMeasuredWidth() - codeInput.getMeasuredWidth()) / 2, y);
            }
        }

    }

    /**
     * A single input row holding a leading icon, the text field, an optional get-code button, an
     * optional eye toggle and a bottom divider that changes colour with focus.
     */
    public class LoginInputField extends BaseViewGroup {
        /**
         * Blank strip at the top of each row. The icon, text field and eye button are centred in
         * the rowHeight - innerTop space below it.
         */
        private int innerTop = ViewUtils.dpToPx(15);
        private int rowHeight = ViewUtils.dpToPx(60);
        private TextView codeButton;
        /**
         * Extra width taken from the text field while the code button is visible, so the text does
         * not run under the button.
         */
        private int editEndInset = ViewUtils.dpToPx(76);

        private EditText editText;

        private ImageView eyeButton;

        /**
         * Flipped by each eye tap. It starts false.
         */
        boolean showingPassword;

        private View iconView;
        private View divider;

        /**
         * Seconds left before the code button can be tapped again.
         */
        private int countdown;

        /**
         * Used only to place the code button vertically. The button itself is measured at its
         * natural size.
         */
        private int codeButtonHeight = ViewUtils.dpToPx(25);

        private OnClickListener getCodeListener;

        private Drawable iconDrawable;

        public LoginInputField(Context context, int icon, String hint) {
            super(context);
            initViews(context, icon, hint);
        }

        private void initViews(Context context, int icon, String hint) {
            iconView = new View(context);
            iconDrawable = getResources().getDrawable(icon);
            iconView.setBackgroundDrawable(iconDrawable);
            this.addView(iconView);

            editText = new EditText(context);
            editText.setTextColor(0xFFebe9ea);
            editText.setTextSize(15);
            editText.setHintTextColor(0xFF9b9b9b);
            editText.setHint(hint);
            editText.setBackgroundDrawable(null);
            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            editText.setSingleLine(true);
            // The divider takes the accent colour while the field has focus and goes back to the
            // input_divider drawable when focus leaves.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        divider.setBackgroundColor(ViewUtils.getColor(R.color.common_accent_color));
                    } else {
                        divider.setBackgroundResource(R.drawable.input_divider);
                    }
                }
            });
            this.addView(editText);

            // login code button
            codeButton = new TextView(context);
            codeButton.setBackgroundResource(R.drawable.btn_circle_orange);
            codeButton.setText("获取验证码");
            codeButton.setTextSize(14);
            codeButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            codeButton.setTextColor(0xFFFFD500);
            codeButton.setGravity(Gravity.CENTER);
            // Ignores rapid repeat taps, then forwards the tap to getCodeListener. startCountdown
            // turns clicks off by making the button non-clickable.
            codeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (StringUtils.isFastClick())
                        return;
                    if (getCodeListener != null)
                        getCodeListener.onClick(v);
                }
            });
            codeButton.setVisibility(GONE);
            this.addView(codeButton);

            //分割线
            divider = new View(context);
            divider.setBackgroundResource(R.drawable.input_divider);
            this.addView(divider);

            int margin = ViewUtils.scaledDp(16);
            eyeButton = new ImageView(getContext());
            eyeButton.setImageResource(R.drawable.icon_login_eye);
            eyeButton.setPadding(margin, margin, margin, margin);
            // The flag is tested before it flips. Starting from false, the first tap applies
            // PasswordTransformationMethod and sets the flag to true. The next tap applies
            // HideReturnsTransformationMethod and sets it back to false.
            eyeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showingPassword) {
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    showingPassword = !showingPassword;
                }
            });
            eyeButton.setVisibility(GONE);
            this.addView(eyeButton);
        }

        public void setDeviderVisible(int visible){
            divider.setVisibility(visible);
        }

        public void setHint(String hint) {
            editText.setHint(hint);
        }

        public void setInputType(int type) {
            editText.setInputType(type);
        }

        /**
         * Replaces every existing input filter with one length filter.
         */
        public void setMaxLength(int maxLength) {
            editText.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxLength)});
        }

        public void setVerificationCodeVisible(int visible) {
            codeButton.setVisibility(visible);
        }

        public void setEyeVisible(int visible) {
            eyeButton.setVisibility(visible);
        }

        public void setGetCodeClickListener(OnClickListener listener) {
            this.getCodeListener = listener;
        }

        /**
         * Locks the button, shows the 60 s label in the highlighted style, then starts the
         * once-per-second ticks.
         */
        public void startCountdown() {
            countdown = 60;
            codeButton.setClickable(false);
            codeButton.setText("获取验证码(60s)");
            codeButton.setTextColor(Color.parseColor("#ebe9ea"));
            codeButton.setBackgroundResource(R.drawable.btn_circle_orange_highlight);

            tickCountdown();
        }

        /**
         * Never returns null: an empty field gives "".
         */
        public String getText() {
            return TextUtils.isEmpty(editText.getText()) ? "" : editText.getText().toString();
        }

        /**
         * Each call schedules one decrement 1 s later, and that runnable calls this method again.
         * From 60, the label shows 59s down to 0s; the call that then sees 0 restores the normal
         * label, style and clickability, roughly 60 s after the start.
         */
        public void tickCountdown() {
            if (countdown <= 0) {
                codeButton.setClickable(true);
                codeButton.setText("获取验证码");
                codeButton.setTextColor(0xFFFFD500);
                codeButton.setBackgroundResource(R.drawable.btn_circle_orange);
                return;
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdown --;
                    codeButton.setText("获取验证码(" + countdown + "s)");
                    tickCountdown();
                }
            }, 1000);
        }

        /**
         * Children get rowHeight - innerTop as height, and the row reports rowHeight. With the
         * code button visible, the text field is width - icon - 4 * padding - editEndInset wide,
         * otherwise width - icon - 3 * padding. For example, with width 900, icon 48, padding 48
         * and inset 228, that is 432 against 708.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = rowHeight - innerTop;

            ViewUtils.measureExactly(iconView, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
            int padding = ViewUtils.scaledDp(16);
            if (codeButton.getVisibility() != View.GONE && codeButton.getVisibility() != View.INVISIBLE) {
                ViewUtils.measureExactly(editText, width - iconDrawable.getIntrinsicWidth() - 4 * padding - editEndInset, height);
            }else{
                ViewUtils.measureExactly(editText, width - iconDrawable.getIntrinsicWidth() - 3 * padding, height);
            }
            codeButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            ViewUtils.measureExactly(eyeButton, ViewUtils.dpToPx(24), ViewUtils.dpToPx(24));
            ViewUtils.measureExactly(divider, width - 2 * padding, ViewUtils.dpToPx(1));

            setMeasuredDimension(width, rowHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int padding = ViewUtils.scaledDp(16);
            int y = innerTop + ((rowHeight - innerTop) - iconView.getMeasuredHeight()) / 2;
            ViewUtils.layoutAt(iconView, padding, y);

            int x = padding + iconView.getMeasuredWidth() + ViewUtils.scaledDp(16);
            ViewUtils.layoutAt(editText, x, innerTop);

            int rightInset = ViewUtils.scaledDp(16);
            // The button is centred in the space below innerTop, then moved down 16 scaled dp. If
            // scaled dp equal dp, that is (60 - 25 - 15) / 2 + 16 = 26 dp.
            int codeButtonTop = (getMeasuredHeight() - codeButtonHeight - innerTop) / 2 + ViewUtils.scaledDp(16);
            ViewUtils.layoutAt(codeButton, getMeasuredWidth() - rightInset - codeButton.getMeasuredWidth(), codeButtonTop);

            ViewUtils.layoutAt(eyeButton, getMeasuredWidth() - rightInset - eyeButton.getMeasuredWidth(),
                    innerTop + (getMeasuredHeight() - innerTop - eyeButton.getMeasuredHeight()) / 2);

            // The divider lies on the bottom edge, inset padding on the left. Its width of width -
            // 2 * padding leaves the same inset on the right.
            ViewUtils.layoutAt(divider, padding + 0, getMeasuredHeight() - divider.getMeasuredHeight());
        }

        public void setText(String text) {
            editText.setText(text);
        }
    }
}
