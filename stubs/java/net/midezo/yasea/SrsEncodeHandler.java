// Stand-in for yasea's SrsEncodeHandler: hands encoder events to the listener on the main thread.
package net.midezo.yasea;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts each encode failure to the main thread, where IllegalArgumentException goes to its own
 * listener method.
 */
public class SrsEncodeHandler {

    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);

        void onEncodeThrowable(Throwable t);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final SrsEncodeListener listener;

    public SrsEncodeHandler(SrsEncodeListener listener) {
        this.listener = listener;
    }

    public void notifyEncodeThrowable(Throwable t) {
        main.post(() -> {
            if (t instanceof IllegalArgumentException) {
                listener.onEncodeIllegalArgumentException((IllegalArgumentException) t);
            } else {
                listener.onEncodeThrowable(t);
            }
        });
    }
}
