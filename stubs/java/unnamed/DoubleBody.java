// Stands in for the RTMP library's AMF0 number: marker 0x00 and a big-endian double.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class DoubleBody implements BinaryPart {
    public double value;

    public DoubleBody(double value) {
        this.value = value;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(PartReader.NUMBER);
        out.write(ByteBuffer.allocate(8).putDouble(value).array());
    }

    @Override
    public int getSize() {
        return 9;
    }

    /** Reads the value after its marker. */
    @Override
    public void readFrom(InputStream in) throws IOException {
        value = ByteBuffer.wrap(PartReader.readFully(in, 8)).getDouble();
    }
}
