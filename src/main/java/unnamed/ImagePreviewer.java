/*
 * Builds a black full-screen page holding one image view, starts loading the picture into it, and
 * pushes the page onto AppRouter; clicks on the page call goBack.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenbedex.fensib.AppRouter;
import cn.fenbedex.fensib.WaApplication;

/**
 * Shows a picture on a full-screen black page; a tap closes it.
 */
public class ImagePreviewer {

    /**
     * One shared instance; it keeps no state, so each show builds a fresh page.
     */
    private static final ImagePreviewer INSTANCE = new ImagePreviewer();

    public static ImagePreviewer getInstance() {
        return INSTANCE;
    }

    public void show(String url) {
        // Views are created with the application context, not an activity.
        FrameLayout page = new FrameLayout(WaApplication.sAppContext);
        page.setBackgroundColor(0xff000000);
        ImageView imageView = new ImageView(WaApplication.sAppContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // No default image is given, so the page stays black until the picture arrives, and stays
        // black if loading fails.
        ImageLoader.load(imageView, url);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.getInstance().goBack();
            }
        });
        AppRouter.getInstance().pushView(page);
    }
}
