package cn.fenbedex.fensib.widget;

import android.content.Context;

/**
 * The page title bar (unnamed.TitleBar) under the name the notification pages use.
 */
public class TitleBar extends unnamed.TitleBar {

    public TitleBar(Context context) {
        super(context);
    }
}
