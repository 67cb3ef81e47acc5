package unnamed;

/**
 * How the chat's messages are being selected.
 */
public class MessageSelection {
    /** NORMAL: one message at a time; BATCH: several are being picked. */
    public enum SelectMode {
        NORMAL, BATCH
    }
}
