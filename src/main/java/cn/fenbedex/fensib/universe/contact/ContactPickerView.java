/*
 * Shows a full-screen contact picker: a white page with a title bar above a ContactView that fills
 * the remaining height. Callers receive picks by passing a listener to setUserClickListener.
 */
package cn.fenbedex.fensib.universe.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import unnamed.TitleBar;
import unnamed.ViewUtils;

public class ContactPickerView extends FrameLayout {
    private TitleBar titleView;
    private ContactView contactView;

    public ContactPickerView(@NonNull Context context) {
        super(context);

        this.setBackgroundColor(0xffffffff);

        titleView = new TitleBar(context);
        titleView.setTitle("选择联系人");
        this.addView(titleView);

        contactView = new ContactView(context, false);
        this.addView(contactView);
    }

    public void setUserClickListener(ItemClickListener listener) {
        // Passes the listener down through the contact view to its recycler view, which reports
        // the item clicks.
        contactView.getBaseContactView().getContactRecycleView().setItemClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The title bar sizes its own height from a zero spec; the contact view gets exactly the
        // height left below it.
        titleView.measure(widthMeasureSpec, 0);
        ViewUtils.measureExactly(this.contactView, width, height - titleView.getMeasuredHeight());

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutView(titleView, 0, 0);
        ViewUtils.layoutView(contactView, 0, titleView.getBottom());
    }
}
