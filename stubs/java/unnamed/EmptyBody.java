// Stands in for the RTMP library's AMF0 null: the marker 0x05 alone.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyBody implements BinaryPart {

    public static void writeEmpty(OutputStream out) throws IOException {
        out.write(PartReader.NULL);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        writeEmpty(out);
    }

    @Override
    public int getSize() {
        return 1;
    }

    /** Nothing follows the marker. */
    @Override
    public void readFrom(InputStream in) {
    }
}
