package unnamed;

import org.webrtc.EglBase;

public class EglUtils {

    /** A new EGL context, shared by the publisher's encoder, decoder and renderer. */
    public static EglBase create() {
        return EglBase.create();
    }
}
