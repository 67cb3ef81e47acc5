/*
 * Base for payloads written as a framed stream: subclasses serialize and parse their own content,
 * and writeChunked emits it behind the BodyOptions header held in the header field.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamableBox {

    public BodyOptions header;

    public StreamableBox(BodyOptions header) {
        this.header = header;
    }

    /**
     * InMemoryPayload subclasses supply bytes and size from getContentBytes and getContentSize
     * instead of the buffer. The full size goes into the header, then a TYPE_0_FULL header, then
     * maxFrameSize pieces, each later one led by a TYPE_3 header. Example: 300 bytes at 128 give
     * type-0, 128, type-3, 128, type-3, 44; exactly 256 bytes end on a full 128 piece, never an
     * empty one.
     */
    public void writeChunked(final OutputStream os, int maxFrameSize, final WriteOptions options) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeContent(baos);
        boolean isInMemory = this instanceof InMemoryPayload;
        byte[] bytes = isInMemory ? getContentBytes() : baos.toByteArray();
        int sizeRemaining = isInMemory ? getContentSize() : bytes.length;
        header.setPacketLength(sizeRemaining);
        header.writeTo(os,
                BodyOptions.ChunkType.TYPE_0_FULL,
                options
        );
        int start = 0;
        while (sizeRemaining > maxFrameSize) {
            os.write(bytes, start, maxFrameSize);
            sizeRemaining -= maxFrameSize;
            start += maxFrameSize;
            header.writeTo(os,
                    BodyOptions.ChunkType.TYPE_3_RELATIVE_SINGLE_BYTE,
                    options
            );
        }
        os.write(bytes, start, sizeRemaining);
    }

    public BodyOptions getHeader() {
        return header;
    }

    public abstract void writeContent(OutputStream os) throws IOException;

    public abstract void parseContent(InputStream is) throws IOException;

    public abstract byte[] getContentBytes();

    public abstract int getContentSize();
}
