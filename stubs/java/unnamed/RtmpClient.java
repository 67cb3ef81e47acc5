// Stand-in for yasea's RTMP client: a TCP connection to the RTMP server's host and port (1935 when
// the URL names none) that carries the encoded frames; no RTMP handshake or AMF messages. Events
// reach the listener on the main thread, as with yasea's RtmpHandler; publishing is reported again
// for each frame sent, and a connection that the server drops is reported as an I/O error.
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class RtmpClient {

    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpPublishing();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);

        void onThrowable(Throwable e);

        default void onRtmpAudioPublishing() {
        }

        default void onRtmpFpsChanged(double fps) {
        }

        default void onRtmpBitrateChanged(double bitrate) {
        }

        default void onRtmpAudioBitrateChanged(double bitrate) {
        }

        default void onRtmpStreaming() {
        }

        default void onSendSpeed(double speed) {
        }

        default void onVideoFpsChanged(double fps) {
        }

        default void onVideoBitrateChanged(double bitrate) {
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final RtmpListener listener;
    private Socket socket;
    private DataOutputStream out;
    private volatile boolean closing;

    public RtmpClient(RtmpListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return out != null;
    }

    /** Connects on a worker thread; failures come back as listener events. */
    public void connect(String url) {
        new Thread(() -> {
            Uri uri = Uri.parse(url);
            if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
                post(() -> listener.onRtmpIllegalArgumentException(new IllegalArgumentException("Invalid RTMP url " + url)));
                return;
            }
            synchronized (this) {
                if (socket != null) {
                    post(() -> listener.onRtmpIllegalStateException(new IllegalStateException("Already connected to RTMP server")));
                    return;
                }
                socket = new Socket();
                closing = false;
            }
            post(() -> listener.onRtmpConnecting("connecting " + url));
            try {
                Socket s = socket;
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 3000);
                // The stream's path goes first; frames are sent only once out is set.
                DataOutputStream o = new DataOutputStream(s.getOutputStream());
                o.writeUTF(uri.getPath());
                out = o;
                post(() -> listener.onRtmpConnected("connected " + url));
                post(listener::onRtmpPublishing);
                watch(s);
            } catch (SocketException e) {
                if (drop()) {
                    post(() -> listener.onRtmpSocketException(e));
                }
            } catch (IOException e) {
                if (drop()) {
                    post(() -> listener.onRtmpIOException(e));
                }
            }
        }, "RtmpClient").start();
    }

    /** Sends one encoded frame and reports publishing; a broken connection is reported once. */
    public void publishFrame(byte[] frame) {
        DataOutputStream o = out;
        if (o == null) {
            return;
        }
        try {
            synchronized (o) {
                o.writeInt(frame.length);
                o.write(frame);
            }
            post(listener::onRtmpPublishing);
        } catch (IOException e) {
            if (drop()) {
                post(() -> listener.onRtmpIOException(e));
            }
        }
    }

    public void close() {
        closing = true;
        if (drop()) {
            post(listener::onRtmpStopped);
        }
    }

    /**
     * Reads until the server goes away; an unasked end is an I/O error on the connection, as a failed
     * write is. Stopped is reported only when the app closes the stream.
     */
    private void watch(Socket s) {
        new Thread(() -> {
            IOException lost = new IOException("Connection closed by the RTMP server");
            try {
                InputStream in = s.getInputStream();
                while (in.read() >= 0) {
                    // the server sends nothing the publisher needs
                }
            } catch (IOException e) {
                lost = e;
            }
            IOException error = lost;
            if (!closing && drop(s)) {
                post(() -> listener.onRtmpIOException(error));
            }
        }, "RtmpClient-read").start();
    }

    private boolean drop() {
        return drop(null);
    }

    /** Closes the connection, when it is the given one (any one for null); false when there was none. */
    private synchronized boolean drop(Socket only) {
        if (socket == null || (only != null && socket != only)) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
        return true;
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
