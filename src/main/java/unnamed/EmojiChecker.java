package unnamed;

/** Tells emoji-only texts (which the live chat does not show) from plain ones. */
public class EmojiChecker {

    /** True when the text holds something and all of it is emoji or emoji joiners. */
    public static boolean isEmoji(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            boolean emoji = cp >= 0x1F000 || cp >= 0x2600 && cp <= 0x27BF || cp == 0x200D || cp == 0xFE0F
                    || Character.isWhitespace(cp);
            if (!emoji) {
                return false;
            }
        }
        return true;
    }

    /** True for null, blank or emoji-only text. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty() || isEmoji(text);
    }
}
