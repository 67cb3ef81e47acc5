/*
 * A binary piece that can write itself, read itself and report its byte size.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BinaryPart {
    void writeTo(OutputStream dataOutputStream) throws IOException;

    int getSize();

    void readFrom(InputStream dataInputStream) throws IOException;
}
