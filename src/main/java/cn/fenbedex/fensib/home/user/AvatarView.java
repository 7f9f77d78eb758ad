package cn.fenbedex.fensib.home.user;

import android.content.Context;
import android.widget.ImageView;

import unnamed.ViewUtils;

/**
 * A round avatar image.
 */
public class AvatarView extends ImageView {

    public AvatarView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Loads url at size x size px, cut to a circle.
     */
    public void setAvatar(String url, int size) {
        ViewUtils.loadRoundImage(this, url, size, size, size / 2);
    }
}
