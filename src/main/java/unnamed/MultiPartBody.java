/*
 * Holds an ordered list of binary parts that the typed add methods append and writeTo emits in
 * sequence; readParts fills the same list from a stream until the header's length is covered. The
 * list is created lazily, so it stays null until the first part is added.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class MultiPartBody extends StreamableBox {
    public List<BinaryPart> parts;

    public MultiPartBody(BodyOptions options) {
        super(options);
    }

    public void addString(String str) {
        addPart(new StringBody(str));
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        if (this.parts != null) {
            for (BinaryPart part : this.parts) {
                part.writeTo(outputStream);
            }
            return;
        }
        // A body with no parts writes what EmptyBody.writeEmpty produces instead of nothing.
        EmptyBody.writeEmpty(outputStream);
    }

    public List<BinaryPart> getParts() {
        return this.parts;
    }

    public void addDouble(double d) {
        addPart(new DoubleBody(d));
    }

    public void addBoolean(boolean z) {
        addPart(new BooleanBody(z));
    }

    public void addPart(BinaryPart binaryPart) {
        if (this.parts == null) {
            this.parts = new ArrayList<>();
        }
        // A null part becomes an EmptyBody, so writeTo never meets a null entry.
        if (binaryPart == null) {
            binaryPart = new EmptyBody();
        }
        this.parts.add(binaryPart);
    }

    // Reads parts until the consumed size reaches the length given by the header.
    public void readParts(InputStream inputStream, int i) throws IOException {
        BinaryPart part;
        // The do-while reads at least one part even when i already reaches the header length.
        do {
            part = PartReader.readPart(inputStream);
            addPart(part);
            i += part.getSize();
        } while (i < this.header.getLength());
    }
}
