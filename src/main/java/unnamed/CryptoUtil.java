package unnamed;

import android.util.Base64;

/**
 * Text encodings of bytes.
 */
public class CryptoUtil {

    /** Base64 on one line. */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
