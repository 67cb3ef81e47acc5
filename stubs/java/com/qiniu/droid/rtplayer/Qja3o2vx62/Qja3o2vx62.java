// Stand-in for an internal HTTP helper of the Qiniu RT player: one request with a text body,
// answered with the response text, or null when no response came.
package com.qiniu.droid.rtplayer.Qja3o2vx62;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Qja3o2vx62 {
    private final String method;
    private final String url;
    private final String body;
    private String contentType = "text/plain; charset=utf-8";
    private String error = "";

    public Qja3o2vx62(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /** Sets the request's content type. */
    public void a(String contentType) {
        this.contentType = contentType;
    }

    /** Sends the request; the response body (also of an error status), or null with a() telling why. */
    public String a(boolean followRedirects) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", contentType);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                error = "HTTP " + status;
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            error = e.toString();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Why the last request got no response. */
    public String a() {
        return error;
    }
}
