/*
 * Keeps a stack of full-screen pages inside one root FrameLayout. Each push wraps the caller's
 * view in a clickable frame and adds it on top of the root, and goBack or closeViews take frames
 * off and run the page's close action. Every change to the stack, the root or the loading overlay
 * runs on the main thread, either directly or by posting itself to the main looper. attach must
 * come before pushes for pages to appear, and a loading overlay stays above every page.
 * beginDismiss and endDismiss bracket a window in which goBack closes at most one page.
 */
package cn.fenbedex.fensib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import cn.fenbedex.corelib.core.SafeRunnable;
import cn.fenbedex.corelib.core.UiRunnable;
import cn.fenbedex.fensib.home.user.SearchView;

import unnamed.PopupConfig;

/**
 * The app's page stack. Every page is a full-screen child of MainActivity's root FrameLayout,
 * wrapped in a frame that takes the touches meant for it; the last page is the one on screen. The
 * first page is the base page: goBack never removes it. Every method may be called from any thread.
 */
public class AppRouter {

    private static final AppRouter instance = new AppRouter();

    /**
     * Ordered bottom to top; index 0 is the base page that goBack leaves in place.
     */
    private final ArrayList<Page> pages = new ArrayList<>();
    /**
     * Null until attach runs; while it is null, pages are listed but never shown.
     */
    private FrameLayout root;
    /**
     * The loading overlay while it is shown, null otherwise; push raises it above each new page.
     */
    private View loadingView;
    /**
     * True between beginDismiss and endDismiss; poppedWhileDismissing records that goBack already
     * closed a page in that window.
     */
    private boolean dismissing;
    private boolean poppedWhileDismissing;

    /** One page: the caller's view, the frame holding it and what runs when it closes. */
    private static class Page {
        View view;
        FrameLayout frame;
        Runnable onClose;
    }

    public static AppRouter getInstance() {
        return instance;
    }

    /** Binds the stack to a new root; pages of an earlier root are forgotten. */
    public void attach(final FrameLayout rootView) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                root = rootView;
                // Frames of the old pages are not taken off the previous root, and their close
                // actions do not run; they are simply dropped from the list.
                pages.clear();
                loadingView = null;
            }
        });
    }

    /** The view of the page on screen, or null when there is none. */
    public View getTopView() {
        // Reads the list directly, so the answer reflects pushes that have already run on the main
        // thread, not ones still posted.
        return pages.isEmpty() ? null : pages.get(pages.size() - 1).view;
    }

    public void open(View view) {
        push(view, null, false);
    }

    public void openView(View view) {
        push(view, null, false);
    }

    public void pushView(View view) {
        push(view, null, false);
    }

    public void pushView(View view, Object options) {
        push(view, null, false);
    }

    public void present(View view) {
        push(view, null, false);
    }

    public void pushViewWithCallback(View view, final PopupConfig.OnCloseListener listener) {
        // A null listener gives a page with no close action.
        push(view, listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onClose();
            }
        }, false);
    }

    public void showView(View view, final PopupConfig.OnDismissListener listener) {
        push(view, listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onDismiss();
            }
        }, false);
    }

    /** An overlay page: the page below stays visible behind a dim backdrop. */
    public void showPopup(View view, PopupConfig config) {
        // The overlay flag gives the frame a translucent dim background instead of opaque white,
        // so the page below shows through.
        push(view, null, true);
    }

    /**
     * Closes the page on screen and runs its close listener. Returns false when only the base page
     * is left (nothing closed). Off the main thread the work is posted and true is returned.
     * Between beginDismiss and endDismiss only the first call closes a page.
     */
    public boolean goBack() {
        if (!isMainThread()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
            // The outcome is not known yet, so true is returned whether or not a page ends up
            // closed.
            return true;
        }
        // Example: after beginDismiss, the first goBack finds poppedWhileDismissing false, closes
        // the top page and sets the flag true; a second goBack returns false until endDismiss
        // clears both flags. With one page left it also returns false, which MainActivity turns
        // into the default back action.
        if (pages.size() <= 1 || (dismissing && poppedWhileDismissing)) {
            return false;
        }
        // Outside a dismiss window this keeps the flag false, so repeated calls each close a page.
        poppedWhileDismissing = dismissing;
        remove(pages.get(pages.size() - 1));
        return true;
    }

    public void beginDismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissing = true;
                poppedWhileDismissing = false;
            }
        });
    }

    public void endDismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissing = false;
                poppedWhileDismissing = false;
            }
        });
    }

    /** Closes every page whose view is of the given class, the base page included. */
    public void closeViews(final Class<?> viewClass) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy because remove changes pages; matched pages close bottom first,
                // each running its close action.
                for (Page page : new ArrayList<>(pages)) {
                    // isInstance also matches subclasses.
                    if (viewClass.isInstance(page.view)) {
                        remove(page);
                    }
                }
            }
        });
    }

    public void refreshPage() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                View top = getTopView();
                if (top != null) {
                    // requestLayout asks for a new measure and layout pass, and invalidate asks
                    // for a redraw.
                    top.requestLayout();
                    top.invalidate();
                }
            }
        });
    }

    public void showToast(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Before attach, getContext falls back to the application context.
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showTip(String text) {
        showToast(text);
    }

    public void showSuccessTip(String text) {
        showToast(text);
    }

    public void showError(String text) {
        showToast(text);
    }

    public void showMessage(String text) {
        showToast(text);
    }

    /** A full-screen overlay with a spinner that takes every touch until hideLoading. */
    public void showLoading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // With no root there is nowhere to show it, and a second call does not stack
                // another overlay, so one hideLoading always suffices.
                if (root == null || loadingView != null) {
                    return;
                }
                FrameLayout overlay = new FrameLayout(root.getContext());
                overlay.setBackgroundColor(0x66000000);
                // Being clickable, the overlay consumes touches so the pages beneath get none.
                overlay.setClickable(true);
                overlay.addView(new ProgressBar(root.getContext()), new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                loadingView = overlay;
                // Added last, so it sits above every existing page.
                root.addView(overlay, matchParent());
            }
        });
    }

    public void hideLoading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null && root != null) {
                    root.removeView(loadingView);
                }
                // Cleared even when there is no root to remove it from.
                loadingView = null;
            }
        });
    }

    public void post(UiRunnable runnable) {
        // Always posts, even on the main thread, so the runnable runs after the current work;
        // runOnMain would run it at once.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void postDelayed(SafeRunnable runnable, long delayMillis) {
        // SafeRunnable logs an exception from its work instead of letting it reach the main
        // looper.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public void openLink(String url, Object model) {
        openUrl(url, model);
    }

    /** A page holding a WebView on the url. */
    public void openUrl(final String url, Object model) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(getContext());
                // Setting a WebViewClient keeps link navigation inside this WebView.
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(url);
                push(webView, null, false);
            }
        });
    }

    public void openSearch(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                push(new SearchView(getContext(), text, null), null, false);
            }
        });
    }

    /** A plain page with the server setting and the signed-in uid. */
    public void openDebug() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                LinearLayout page = new LinearLayout(context);
                page.setOrientation(LinearLayout.VERTICAL);
                // 16dp converted to pixels with the screen density.
                int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
                page.setPadding(padding, padding, padding, padding);
                // The system property wins, and the environment variable is its default.
                String server = System.getProperty("FENSIB_SERVER", System.getenv("FENSIB_SERVER"));
                String[] lines = {"调试", "FENSIB_SERVER: " + (server == null ? "(未设置)" : server),
                        "uid: " + UserSession.getUid()};
                for (String line : lines) {
                    TextView textView = new TextView(context);
                    textView.setTextSize(16);
                    textView.setTextColor(0xFF333333);
                    textView.setText(line);
                    page.addView(textView);
                }
                push(page, null, false);
            }
        });
    }

    private void push(final View view, final Runnable onClose, final boolean overlay) {
        // Re-posts itself so that creating frames and changing the view tree happen on the main
        // thread.
        if (!isMainThread()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    push(view, onClose, overlay);
                }
            });
            return;
        }
        Page page = new Page();
        page.view = view;
        page.onClose = onClose;
        if (root != null) {
            page.frame = new FrameLayout(root.getContext());
            // Opaque white hides the page below; the dim colour is for overlays.
            page.frame.setBackgroundColor(overlay ? 0x66000000 : 0xFFFFFFFF);
            // The clickable frame takes touches the page's view leaves unhandled, so they do not
            // reach lower pages.
            page.frame.setClickable(true);
            page.frame.addView(view, matchParent());
            root.addView(page.frame, matchParent());
            // Without this, the new frame added on top would cover the spinner.
            if (loadingView != null) {
                loadingView.bringToFront();
            }
        }
        // The page is recorded even when there is no root, so it still counts for goBack.
        pages.add(page);
    }

    private void remove(Page page) {
        pages.remove(page);
        if (root != null && page.frame != null) {
            // Detaching the view leaves it without a parent, so the same view can later be added
            // to another parent.
            page.frame.removeView(page.view);
            root.removeView(page.frame);
        }
        // The close action runs after the page is off screen and out of the list, so a listener
        // calling getTopView sees the page below.
        if (page.onClose != null) {
            page.onClose.run();
        }
    }

    private Context getContext() {
        // Before attach there is no root, so WaApplication's stored context is used.
        return root != null ? root.getContext() : WaApplication.sAppContext;
    }

    private static FrameLayout.LayoutParams matchParent() {
        // A new params object is made for each call.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            // On the main thread the work runs inline, so the caller sees its effect on return.
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
