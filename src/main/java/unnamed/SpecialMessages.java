package unnamed;

/**
 * Texts the chat shows in place of a message; such a message may only be deleted.
 */
public class SpecialMessages {
    public static final String deleteOnlyText = "[This message cannot be shown]";
    public static final String deleteOnlyTextAlt = "[This message was recalled]";
}
