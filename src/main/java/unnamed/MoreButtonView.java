/*
 * Styles itself as a centred, padded text link with a light grey box and border, and is clickable
 * so it can take taps for the full member list.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Full-width button below the member grid that leads to the full member list.
 */
public class MoreButtonView extends TextView {

    public MoreButtonView(Context context) {
        super(context);
        setText("查看更多群成员 >");
        setTextSize(14);
        setTextColor(0xff576b95);
        setGravity(Gravity.CENTER);
        setPadding(0, ViewUtils.dp(14), 0, ViewUtils.dp(14));
        // A light grey fill with a 1px border draws the box around the text.
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xfff7f7f7);
        background.setStroke(1, 0xffe5e5e5);
        setBackground(background);
        setClickable(true);
    }
}
