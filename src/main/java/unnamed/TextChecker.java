package unnamed;

/**
 * Same check as StringUtils.isEmpty.
 */
public class TextChecker {

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }
}
