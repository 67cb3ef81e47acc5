/*
 * Stores a callback given through setCallback and makes random hexadecimal ids.
 */
package unnamed;

import java.util.Random;

public abstract class RandomIdBase implements CallbackAware {
    public static final Random random = new Random();
    public Callback _callback;

    /**
     * Gives one to eight lowercase hex digits; a negative int shows its two's-complement bits.
     */
    public static String nextHexId() {
        return Integer.toHexString(random.nextInt());
    }

    @Override
    public void setCallback(Callback callback) throws Exception {
        this._callback = callback;
    }
}
