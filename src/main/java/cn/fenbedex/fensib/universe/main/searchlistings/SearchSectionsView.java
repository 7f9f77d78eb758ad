/*
 * Shows the contact-card part of search results: a header, a LinkmanListView of users, and a more
 * button that starts GONE. setModels either passes the list to the list view or hides the whole
 * section when the list is empty. onMeasure and onLayout stack the visible children in that order,
 * with the button placed only while it is visible.
 */
package cn.fenbedex.fensib.universe.main.searchlistings;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import cn.fenbedex.fensib.chat.list.WaUserInfoModel;
import cn.fenbedex.fensib.universe.contact.SectionHeaderView;

import java.util.ArrayList;

import unnamed.ViewUtils;

public class SearchSectionsView extends FrameLayout {

    private MoreLinkmanView moreButton;

    private SectionHeaderView contactHeader;

    private LinkmanListView friendList;

    public SearchSectionsView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        contactHeader = new SectionHeaderView(context, "名片");
        addView(contactHeader);

        friendList = new LinkmanListView(context);
        addView(friendList);

        moreButton = new MoreLinkmanView(context);
        moreButton.setVisibility(GONE);
        addView(moreButton);
    }

    /**
     * The listener is attached even while the button is GONE, so it takes effect once the button
     * is shown.
     */
    public void setMoreClickListener(OnClickListener clickListener) {
        moreButton.setOnClickListener(clickListener);
    }

    /**
     * An empty list hides the section and leaves the list view holding its previous models.
     * Because the section is GONE, it takes no space in the parent's vertical layout.
     */
    public void setModels(ArrayList<WaUserInfoModel> models) {
        if (models.isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        friendList.setModels(models);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        ViewUtils.measureExactly(contactHeader, width, 0);

        // A height spec of 0 lets the list view report its own content height, which is then added
        // to the header's height.
        friendList.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);

        int totalHeight = contactHeader.getMeasuredHeight() + friendList.getMeasuredHeight();

        if (moreButton.getVisibility() == VISIBLE) {
            ViewUtils.measureExactly(moreButton, width, 0);
            totalHeight += moreButton.getMeasuredHeight();
        }

        setMeasuredDimension(width, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutAt(contactHeader, 0, 0);

        int listTop = contactHeader.getMeasuredHeight();
        ViewUtils.layoutAt(friendList, 0, listTop);

        if (moreButton.getVisibility() == VISIBLE) {
            ViewUtils.layoutAt(moreButton, 0, listTop + friendList.getMeasuredHeight());
        }
    }
}
