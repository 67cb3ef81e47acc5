// Stands in for the RTMP library's chunk header that the AMF bodies carry: writes type-0 and type-3 chunk headers.
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class BodyOptions {
    public enum ChunkType {
        TYPE_0_FULL, TYPE_3_RELATIVE_SINGLE_BYTE
    }

    /** Chunk stream id (2 to 63, one basic-header byte) and RTMP message type id. */
    public final int chunkStreamId;
    public final int messageType;
    public int packetLength;

    public BodyOptions(int chunkStreamId, int messageType) {
        this.chunkStreamId = chunkStreamId;
        this.messageType = messageType;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public int getLength() {
        return packetLength;
    }

    /**
     * Type 0: basic header, timestamp 0, 24-bit length, type id, stream id 0 (11 bytes after the
     * basic header). Type 3: the basic header byte alone.
     */
    public void writeTo(OutputStream out, ChunkType chunkType, WriteOptions options) throws IOException {
        if (chunkType == ChunkType.TYPE_3_RELATIVE_SINGLE_BYTE) {
            out.write(0xC0 | chunkStreamId);
            return;
        }
        out.write(chunkStreamId);
        out.write(new byte[3]);
        out.write(packetLength >>> 16);
        out.write(packetLength >>> 8);
        out.write(packetLength);
        out.write(messageType);
        out.write(new byte[4]);
    }
}
