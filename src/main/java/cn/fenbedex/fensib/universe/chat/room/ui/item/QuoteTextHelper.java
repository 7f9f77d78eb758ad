package cn.fenbedex.fensib.universe.chat.room.ui.item;

/**
 * Text checks for quotes.
 */
public class QuoteTextHelper {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
