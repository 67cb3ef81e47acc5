/*
 * Tests MultiPartBody through Command, a subclass whose content is nothing but its parts.
 * content() writes a body's content into a byte array. The first test writes four parts, reads
 * them back into a second Command and compares the bytes. The second test writes one long string
 * part in 128-byte chunks and checks the header, the separator bytes and the total length.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import org.junit.Test;

public class AmfBodyTest {

    /** A command body as an RTMP library's caller defines one: its content is its parts. */
    static class Command extends MultiPartBody {
        Command() {
            // The 3 and 0x14 reappear in the chunked output as its first byte and its eighth byte.
            super(new BodyOptions(3, 0x14));
        }

        @Override
        public void writeContent(OutputStream os) throws IOException {
            writeTo(os);
        }

        @Override
        public void parseContent(InputStream is) throws IOException {
            readParts(is, 0);
        }

        @Override
        public byte[] getContentBytes() {
            return null;
        }

        @Override
        public int getContentSize() {
            return 0;
        }
    }

    private static byte[] content(Command body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeContent(out);
        return out.toByteArray();
    }

    @Test
    public void partsAreWrittenAndReadBack() throws IOException {
        // A Command with no parts still writes one byte, 0x05.
        assertArrayEquals(new byte[]{0x05}, content(new Command()));
        Command sent = new Command();
        sent.addString("connect");
        sent.addDouble(1);
        sent.addBoolean(true);
        sent.addPart(null);
        byte[] bytes = content(sent);
        // 10 + 9 + 2 + 1 counts the string, double, boolean and null parts in order; for
        // "connect", 10 is three bytes ahead of its seven characters.
        assertEquals(10 + 9 + 2 + 1, bytes.length);
        // The null part, added last, is written as the same 0x05 byte the empty body produces.
        assertEquals(0x05, bytes[bytes.length - 1]);

        Command received = new Command();
        // Mirrors a received header by setting the packet length to the full byte count before the
        // parts are read.
        received.getHeader().setPacketLength(bytes.length);
        received.parseContent(new ByteArrayInputStream(bytes));
        assertEquals(4, received.getParts().size());
        // Four parts come back, and writing them again gives exactly the sent bytes.
        assertArrayEquals(bytes, content(received));
    }

    @Test
    public void writeChunkedSplitsAtTheChunkSize() throws IOException {
        // 297 characters make a string part of 297 + 3 = 300 bytes, the length the header reports
        // below.
        char[] text = new char[297];
        Arrays.fill(text, 'x');
        Command body = new Command();
        body.addString(new String(text));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeChunked(out, 128, new WriteOptions());
        byte[] bytes = out.toByteArray();
        // A 12-byte first header, then 128 bytes, a 1-byte separator, 128 bytes, a separator and
        // the last 44 bytes: 128 + 128 + 44 = 300.
        assertEquals(12 + 128 + 1 + 128 + 1 + 44, bytes.length);
        assertEquals(300, body.getHeader().getLength());
        // Byte 0 is the 3 from BodyOptions, three zero bytes follow, then the length 0, 1, 44 (1 ×
        // 256 + 44 = 300) and the type 0x14.
        assertArrayEquals(new byte[]{3, 0, 0, 0, 0, 1, 44, 0x14}, Arrays.copyOf(bytes, 8));
        // 0xC3 is 0xC0 combined with the 3 of the first header byte; it is written at each
        // 128-byte boundary.
        assertEquals((byte) 0xC3, bytes[12 + 128]);
        assertEquals((byte) 0xC3, bytes[12 + 128 + 1 + 128]);

        Command exact = new Command();
        // 253 characters give 256 bytes, exactly two chunks, and no separator follows the last
        // full chunk.
        exact.addString(new String(text, 0, 253));
        out.reset();
        exact.writeChunked(out, 128, new WriteOptions());
        assertEquals(12 + 128 + 1 + 128, out.size());
    }
}
