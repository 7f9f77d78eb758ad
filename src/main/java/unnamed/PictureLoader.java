/*
 * A throwaway builder: with binds a context, load stores the resource id, and into cancels
 * ImageLoader's work for the view before setting the drawable directly. load must come first,
 * since resId otherwise stays 0.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads pictures that ship with the app (resource ids) into image views.
 */
public class PictureLoader {

    private final Context context;

    private int resId;

    private PictureLoader(Context context) {
        this.context = context;
    }

    public static PictureLoader with(Context context) {
        return new PictureLoader(context);
    }

    public PictureLoader load(int resId) {
        this.resId = resId;
        return this;
    }

    public void into(ImageView view) {
        ImageLoader.cancel(view);
        view.setImageDrawable(context.getResources().getDrawable(resId, context.getTheme()));
    }
}
