/*
 * A white page with a fixed service agreement. A square back button at the top left closes the
 * FeatureContainer given by setFeatureView. A title sits beside the button, and a scroll view
 * holding the agreement text fills the rest. onMeasure and onLayout place the three children by
 * hand in a 48 dp bar, not through FrameLayout's own layout.
 */
package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.FeatureContainer;
import unnamed.ViewUtils;

/**
 * The service agreement, shown in the login screen's FeatureContainer: a title bar with a back
 * arrow that closes it, and the agreement text in a scroll view below.
 */
public class UserAgreementView extends FrameLayout {

    /**
     * Blank lines separate the sections of the text shown in the scroll view.
     */
    private static final String AGREEMENT = "一、总则\n"
            + "注册、登录或使用本应用，即表示你已阅读并同意本协议。如不同意，请停止使用。\n\n"
            + "二、账号\n"
            + "你使用手机号和验证码登录。请妥善保管你的手机和验证码，经你的账号进行的操作视为你本人的操作。\n\n"
            + "三、个人信息\n"
            + "我们只为提供名片、联系人、搜索和群组等功能收集你填写的资料。你可以随时在名片页修改这些资料，"
            + "微信号是否公开由你决定。\n\n"
            + "四、行为规范\n"
            + "请勿发布违法、侵权或骚扰他人的内容，请勿冒用他人身份。违反者，我们可以限制或停止其账号。\n\n"
            + "五、其他\n"
            + "本协议可能随功能变化而更新，更新后继续使用即视为同意更新后的协议。";

    private TextView backView;
    private TextView titleView;
    private ScrollView scrollView;
    /**
     * Stays null until setFeatureView is called, and until then back taps do nothing.
     */
    private FeatureContainer featureView;

    public UserAgreementView(Context context) {
        super(context);
        this.setBackgroundColor(Color.WHITE);

        backView = new TextView(context);
        backView.setText("‹");
        backView.setTextSize(28);
        backView.setTextColor(0xFF333333);
        backView.setGravity(Gravity.CENTER);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (featureView != null) {
                    featureView.close();
                }
            }
        });
        this.addView(backView);

        titleView = new TextView(context);
        titleView.setText("服务协议");
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        this.addView(titleView);

        TextView textView = new TextView(context);
        textView.setText(AGREEMENT);
        textView.setTextSize(15);
        textView.setTextColor(0xFF555555);
        // The line height is 1.3 times normal with no extra spacing added.
        textView.setLineSpacing(0, 1.3f);
        int padding = ViewUtils.dpToPx(16);
        textView.setPadding(padding, padding, padding, padding);
        scrollView = new ScrollView(context);
        scrollView.addView(textView);
        this.addView(scrollView);
    }

    public void setFeatureView(FeatureContainer featureView) {
        this.featureView = featureView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, so the page takes all the room it is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int barHeight = ViewUtils.dpToPx(48);

        ViewUtils.measureExactly(backView, barHeight, barHeight);
        // The title is two bar heights narrower than the page, e.g. 1080 - 2 × 144 = 792 px at
        // density 3. The free square on the right mirrors the back button, so the centred title
        // sits in the middle of the page.
        ViewUtils.measureExactly(titleView, width - 2 * barHeight, barHeight);
        ViewUtils.measureExactly(scrollView, width, height - barHeight);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(backView, 0, 0);
        // The back view must be placed first, because getRight and getBottom are read from its new
        // bounds.
        ViewUtils.layoutAt(titleView, backView.getRight(), 0);
        ViewUtils.layoutAt(scrollView, 0, backView.getBottom());
    }
}
