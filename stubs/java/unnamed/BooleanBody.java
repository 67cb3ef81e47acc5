// Stands in for the RTMP library's AMF0 boolean: marker 0x01 and one byte.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BooleanBody implements BinaryPart {
    public boolean value;

    public BooleanBody(boolean value) {
        this.value = value;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(PartReader.BOOLEAN);
        out.write(value ? 1 : 0);
    }

    @Override
    public int getSize() {
        return 2;
    }

    /** Reads the value after its marker. */
    @Override
    public void readFrom(InputStream in) throws IOException {
        value = PartReader.readFully(in, 1)[0] != 0;
    }
}
