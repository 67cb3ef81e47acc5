package unnamed;

/**
 * Something that reports to one Callback.
 */
public interface CallbackAware {
    void setCallback(Callback callback) throws Exception;
}
