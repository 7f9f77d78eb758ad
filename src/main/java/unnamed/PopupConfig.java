package unnamed;

/**
 * Options of a page shown by AppRouter.showPopup, and the listeners that hear when a pushed page
 * closes.
 */
public class PopupConfig {

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public static PopupConfig defaultConfig() {
        return new PopupConfig();
    }
}
