package cn.fenbedex.corelib.core.ui;

import android.content.Context;

/**
 * Base of full-page layouts that measure and place their children by hand.
 */
public class BaseLayout extends BaseViewGroup {

    public BaseLayout(Context context) {
        super(context);
    }
}
