// Stand-in for the native screen recorder library (screenrecorderrtmp): its RTMP sender, as a
// plain TCP connection to the RTMP host and port (1935 when the URL names none) that carries the
// frames; no RTMP handshake. Events reach the listener on the sender's threads.
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RtmpSender {
    /** True while a connect is under way. */
    public static volatile boolean reconnecting;

    private SenderListener listener;
    private Socket socket;
    private DataOutputStream out;
    private long second;
    private int framesThisSecond;
    private int fps;

    public void init(StreamConfig config, Context context) {
    }

    public void setListener(SenderListener listener) {
        this.listener = listener;
    }

    /** Replaces any open connection; the result comes back through onOpen. */
    public void connect(String url) {
        reconnecting = true;
        new Thread(() -> {
            drop();
            Uri uri = Uri.parse(url == null ? "" : url);
            int code = 0;
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 3000);
                DataOutputStream o = new DataOutputStream(s.getOutputStream());
                o.writeUTF(String.valueOf(uri.getPath()));
                synchronized (this) {
                    socket = s;
                    out = o;
                }
            } catch (IOException | RuntimeException e) {
                code = -1;
            }
            reconnecting = false;
            listener.onOpen(code);
        }, "RtmpSender").start();
    }

    /** Writes one frame, length first as the media server's ingest reads it; a failed write is reported as error 9. */
    public void send(FrameData frame, int code) {
        DataOutputStream o;
        synchronized (this) {
            o = out;
        }
        if (frame == null || o == null) {
            return;
        }
        try {
            synchronized (o) {
                o.writeInt(frame.frame.length);
                o.write(frame.frame);
                o.flush();
            }
            countFrame();
        } catch (IOException e) {
            listener.onWriteError(9, fps);
        }
    }

    public void close(int code) {
        drop();
        listener.onClose(code);
    }

    public void release() {
        drop();
    }

    private synchronized void countFrame() {
        long now = System.currentTimeMillis() / 1000;
        if (now != second) {
            fps = framesThisSecond;
            framesThisSecond = 0;
            second = now;
        }
        framesThisSecond++;
    }

    private synchronized void drop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }
}
