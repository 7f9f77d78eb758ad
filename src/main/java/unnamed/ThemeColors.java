/*
 * Two fixed opaque ARGB colours, each returned unchanged by three interchangeable getters.
 * Changing a constant changes what all three of its getters return.
 */
package unnamed;

/**
 * The app's theme colours.
 */
public class ThemeColors {

    private static final int BACKGROUND = 0xFFF5F5F5;

    private static final int DIVIDER = 0xFFE5E5E5;

    public static int background() {
        return BACKGROUND;
    }

    public static int backgroundColor() {
        return BACKGROUND;
    }

    public static int getBackgroundColor() {
        return BACKGROUND;
    }

    public static int divider() {
        return DIVIDER;
    }

    public static int getDividerColor() {
        return DIVIDER;
    }

    public static int lineColor() {
        return DIVIDER;
    }
}
