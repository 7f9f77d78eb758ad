package unnamed;

import android.content.Context;

/**
 * The page title bar (TitleBar) under the name the position page uses.
 */
public class TitleBarView extends TitleBar {

    public TitleBarView(Context context) {
        super(context);
    }
}
