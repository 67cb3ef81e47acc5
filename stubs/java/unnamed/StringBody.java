// Stands in for the RTMP library's AMF0 string: marker 0x02, 16-bit length, UTF-8 bytes.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StringBody implements BinaryPart {
    public String value;

    public StringBody(String value) {
        this.value = value;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.write(PartReader.STRING);
        out.write(bytes.length >>> 8);
        out.write(bytes.length);
        out.write(bytes);
    }

    @Override
    public int getSize() {
        return 3 + value.getBytes(StandardCharsets.UTF_8).length;
    }

    /** Reads the value after its marker. */
    @Override
    public void readFrom(InputStream in) throws IOException {
        byte[] length = PartReader.readFully(in, 2);
        byte[] bytes = PartReader.readFully(in, ((length[0] & 0xFF) << 8) | (length[1] & 0xFF));
        value = new String(bytes, StandardCharsets.UTF_8);
    }
}
