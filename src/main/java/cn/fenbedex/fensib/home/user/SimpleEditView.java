/*
 * Builds a reusable edit screen for one text value: an action bar with cancel, a label and save
 * sits above a growing text box prefilled with the value and hint. Save checks the untrimmed text
 * against the empty and unchanged rules, shows emptyMessage or errorMessage, and otherwise hands
 * the text to the ResultCallback. Save does not leave the screen; cancel goes back through
 * AppRouter.
 */
package cn.fenbedex.fensib.home.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.ui.LayoutUtils;
import cn.fenbedex.fensib.AppRouter;
import unnamed.ViewUtils;
import unnamed.StringUtils;

public class SimpleEditView extends ViewGroup {

    EditTextArea inputView;
    SimpleActionBar actionBar;

    private String label;
    private String value;
    private String hint;
    private String emptyMessage;
    private String errorMessage;
    private ResultCallback<String> callback;

    public SimpleEditView(Context context, String label, String value, String emptyMessage, String errorMessage,
                          String hint, ResultCallback<String> callback) {
        super(context);

        // All fields are assigned before the children are built, because EditTextArea's
        // constructor reads value and hint and SimpleActionBar reads label.
        this.label = label;
        this.value = value;
        this.emptyMessage = emptyMessage;
        this.errorMessage = errorMessage;
        this.hint = hint;
        this.callback = callback;

        this.setBackgroundColor(0xFFF9F9F9);

        inputView = new EditTextArea(getContext());
        inputView.setBackgroundResource(2131231900);
        addView(inputView);

        actionBar = new SimpleActionBar(getContext());
        actionBar.setBackgroundResource(2131099710);
        addView(actionBar);

    }


    class SimpleActionBar extends ViewGroup {

        TextView cancelButton;
        TextView labelView;
        TextView saveButton;

        View divider;

        public SimpleActionBar(Context context) {
            super(context);

            cancelButton = new TextView(getContext());
            cancelButton.setText("取消");
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextSize(16);

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goBack is placed between the router's beginDismiss and endDismiss calls.
                    AppRouter.getInstance().beginDismiss();
                    dismiss();
                    AppRouter.getInstance().endDismiss();
                }
            });

            cancelButton.setTextColor(Color.parseColor("#ffa6a6a6"));
            addView(cancelButton);

            labelView = new TextView(getContext());
            labelView.setText(label);
            labelView.setGravity(Gravity.CENTER);
            labelView.setTextSize(16);
            labelView.setTextColor(Color.parseColor("#ff383838"));
            addView(labelView);

            saveButton = new TextView(getContext());
            saveButton.setText("保存");
            saveButton.setGravity(Gravity.CENTER);
            saveButton.setTextSize(16);

            saveButton.setTextColor(ViewUtils.getColor(2131099924));

            saveButton.setOnClickListener(new OnClickListener() { //保存时点击保存
                @Override
                public void onClick(View v) {
                    // Not trimmed, unlike ProfileEditView, so a value of only spaces is neither
                    // empty nor refused.
                    String value
                            = inputView.editText.getText().toString();
                    // An empty value is refused only when emptyMessage is non-empty; otherwise it
                    // falls through, so with value "abc" and no emptyMessage, clearing the box and
                    // saving sends "".
                    if ("".equals(value) && !StringUtils.isEmpty(emptyMessage)) {
                        AppRouter.getInstance().showToast(emptyMessage);
                        return;
                    }
                    // A value equal to the one this screen opened with shows errorMessage and stops.
                    if (value.equals(SimpleEditView.this.value)) {
                        AppRouter.getInstance().showToast(errorMessage);
                        return;
                    }

                    // What happens next is up to the callback; nothing here goes back.
                    callback.onResult(value);

                }
            });

            addView(saveButton);

            divider = new View(getContext());
            divider.setBackgroundColor(getResources().getColor(2131099803));
            addView(divider);

        }

        private void dismiss() {
            AppRouter.getInstance().goBack();
        }

        @SuppressLint("WrongCall")
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Ignores the height spec and uses status bar plus title bar height, which is why the
            // parent can measure this bar with a height of 0.
            int height = ViewUtils.getStatusBarHeight() + ViewUtils.getTitleBarHeight();
            int width = MeasureSpec.getSize(widthMeasureSpec);


            LayoutUtils.measure(cancelButton, LayoutUtils.dpToPx(getContext(), 35), LayoutUtils.dpToPx(getContext(), 20));
            LayoutUtils.measure(labelView, LayoutUtils.dpToPx(getContext(), 70), LayoutUtils.dpToPx(getContext(), 20));
            LayoutUtils.measure(saveButton, LayoutUtils.dpToPx(getContext(), 35), LayoutUtils.dpToPx(getContext(), 20));

            LayoutUtils.measure(divider, width, ViewUtils.dip(1));

            this.setMeasuredDimension(width, height);
        }

        @SuppressLint("WrongCall")
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

            int margin = LayoutUtils.dpToPx(getContext(), 16);
            int y = ViewUtils.getStatusBarHeight();
            // Children are centred in the band below the status bar: top = (H + y - h) / 2, e.g. H
            // = 200, y = 60, h = 20 gives 120, centred in 60 to 200.
            LayoutUtils.layout(cancelButton, margin, (getMeasuredHeight() + y - cancelButton.getMeasuredHeight()) / 2);
            LayoutUtils.layout(labelView, (getMeasuredWidth() - labelView.getMeasuredWidth()) / 2, (getMeasuredHeight() + y - labelView.getMeasuredHeight()) / 2);
            LayoutUtils.layout(saveButton, getMeasuredWidth() - margin - cancelButton.getMeasuredWidth(), (getMeasuredHeight() + y - cancelButton.getMeasuredHeight()) / 2);

            // Uses the divider's measured height, so the line stays on the bottom edge at any
            // density.
            LayoutUtils.layout(divider, 0, getMeasuredHeight() - divider.getMeasuredHeight());
        }

    }


    /**
     * Text box whose height follows its content, with 16 dp padding on the sides, 8 dp on top and
     * none at the bottom.
     */
    class EditTextArea extends ViewGroup {
        private EditText editText;
        private int padding;

        public EditTextArea(Context context) {
            super(context);
            padding = LayoutUtils.dpToPx(getContext(), 16);

            editText = new EditText(getContext());
            editText.setBackgroundDrawable(null); //设置背景无
            editText.setTextSize(16);
            editText.setText(value);
            editText.setHint(hint);
            editText.setTextColor(Color.parseColor("#ff383838"));
            editText.setPadding(padding, padding/2,padding,0);
            editText.setGravity(Gravity.TOP);

            addView(editText);
        }

        @SuppressLint("WrongCall")
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A spec of 0 is UNSPECIFIED with size 0, so this first pass gives editText its
            // natural height for the current text at the exact width.
            editText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
            // The second pass uses that height plus dip(60), and the area takes editText's
            // resulting height, so it grows as lines are added.
            ViewUtils.measure(editText, width, editText.getMeasuredHeight() + ViewUtils.dip(60));
            setMeasuredDimension(width, editText.getMeasuredHeight());
        }

        @SuppressLint("WrongCall")
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            LayoutUtils.layout(editText, 0, 0);
        }


    }

    @SuppressLint("WrongCall")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A height of 0 works because both children work out their own heights and never read the
        // height spec.
        LayoutUtils.measure(actionBar, width, 0);

        LayoutUtils.measure(inputView, width, 0);

        this.setMeasuredDimension(width, height);

    }

    @SuppressLint("WrongCall")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LayoutUtils.layout(actionBar, 0, 0);
        // The input box sits 12 dp below the action bar.
        LayoutUtils.layout(inputView, 0, actionBar.getMeasuredHeight() + LayoutUtils.dpToPx(getContext(), 12));
    }
}
