package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-size layer over the login screen. It shows one feature view at a time and is empty (and
 * lets touches through) otherwise.
 */
public class FeatureContainer extends FrameLayout {

    private View feature;

    public FeatureContainer(Context context) {
        super(context);
    }

    public void showFeature(View view, Object options) {
        close();
        feature = view;
        setClickable(true);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Closes the feature on show; false when none is shown. */
    public boolean handleBack() {
        if (feature == null) {
            return false;
        }
        close();
        return true;
    }

    public void close() {
        if (feature != null) {
            removeView(feature);
            feature = null;
        }
        setClickable(false);
    }
}
