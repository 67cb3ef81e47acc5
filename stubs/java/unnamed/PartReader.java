// Stands in for the RTMP library's AMF0 reader: reads one value's type marker and then the value.
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class PartReader {
    public static final int NUMBER = 0x00;
    public static final int BOOLEAN = 0x01;
    public static final int STRING = 0x02;
    public static final int NULL = 0x05;

    public static BinaryPart readPart(InputStream in) throws IOException {
        int marker = in.read();
        BinaryPart part;
        switch (marker) {
            case NUMBER:
                part = new DoubleBody(0);
                break;
            case BOOLEAN:
                part = new BooleanBody(false);
                break;
            case STRING:
                part = new StringBody("");
                break;
            case NULL:
                part = new EmptyBody();
                break;
            case -1:
                throw new EOFException();
            // Other AMF0 markers, such as 0x03 for objects, are not read by this stub and end in
            // an IOException.
            default:
                throw new IOException("Unknown AMF0 type marker " + marker);
        }
        part.readFrom(in);
        return part;
    }

    /** Reads exactly n bytes. */
    static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        int read = 0;
        while (read < n) {
            int count = in.read(bytes, read, n - read);
            if (count < 0) throw new EOFException();
            read += count;
        }
        return bytes;
    }
}
