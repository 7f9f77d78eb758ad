/*
 * Builds a vertical stack of contact rows from user models and sizes itself to the full height of
 * that stack. Each setModels call throws away the old rows and builds new ones. Tapping a row
 * opens a contact info page for that row's user id.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.universe.contact.ContactInfoView;
import cn.fenbedex.fensib.universe.contact.ContactItem;
import cn.fenbedex.fensib.universe.contact.ItemClickListener;
import cn.fenbedex.fensib.universe.contact.WaContactItemView;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class LinkmanListView extends FrameLayout {

    private LinearLayout listLayout;

    public LinkmanListView(@NonNull Context context) {
        super(context);

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        addView(listLayout);
    }

    public void setModels(ArrayList<WaUserInfoModel> models) {
        // Removing the old rows first makes repeated calls replace the rows rather than append to
        // them. An empty list leaves no rows, and a null list throws.
        listLayout.removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            WaUserInfoModel model = models.get(i);
            WaContactItemView item = new WaContactItemView(getContext());
            item.setModel(new ContactItem(model));
            listLayout.addView(item);
            //好友详细信息
            item.setItemClickListener(new ItemClickListener() {
                @Override
                public void onClick(ContactItem contact) {
                    // Each row's listener builds the info page from the clicked contact's user id,
                    // not from the loop variable.
                    ContactInfoView contactInfoView = new ContactInfoView(getContext(), 1);
                    contactInfoView.setFriendModel(contact.userModel.getUserId());
                    AppRouter.getInstance().open(contactInfoView);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        // A height spec of 0 is UNSPECIFIED, so the stack takes the height of all its rows, and
        // this view reports that height.
        listLayout.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), 0);

        setMeasuredDimension(w, listLayout.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(listLayout, 0, 0);
    }
}
