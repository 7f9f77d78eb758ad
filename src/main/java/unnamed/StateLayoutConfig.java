package unnamed;

/**
 * What a RetryLayout or StateLayout shows in its empty state. Callers fill one of message, text or
 * emptyText and one of imageRes or iconResId; getEmptyText and getImageRes pick the one that is set.
 * showButton adds the retry button under the empty text.
 */
public class StateLayoutConfig {

    public String message;
    public String text;
    public String emptyText;
    public int imageRes;
    public int iconResId;
    public boolean showButton;

    public StateLayoutConfig setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        return this;
    }

    public String getEmptyText() {
        if (emptyText != null) {
            return emptyText;
        }
        return message != null ? message : text;
    }

    public int getImageRes() {
        return imageRes != 0 ? imageRes : iconResId;
    }
}
