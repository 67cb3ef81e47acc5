package unnamed;

/**
 * The receiver a CallbackAware reports to.
 */
public interface Callback {
}
