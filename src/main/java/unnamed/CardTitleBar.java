package unnamed;

import android.content.Context;

/**
 * The page title bar (TitleBar) under the name the card page uses.
 */
public class CardTitleBar extends TitleBar {

    public CardTitleBar(Context context) {
        super(context);
    }
}
