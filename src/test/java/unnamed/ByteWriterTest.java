package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class ByteWriterTest {

    private static byte[] written(ByteWriter w) {
        return Arrays.copyOf(w.buffer, w.count);
    }

    @Test
    public void writesBigEndianValues() {
        ByteWriter w = new ByteWriter().writeShort(0x1234).writeInt(0x01020304).writeMedium(0xAB, 0xCDEF);
        assertArrayEquals(new byte[]{0x12, 0x34, 1, 2, 3, 4, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF}, written(w));
    }

    @Test
    public void writesModifiedUtf8WithLengthPrefix() {
        assertArrayEquals(new byte[]{0, 2, 'a', 'b'}, written(new ByteWriter().writeString("ab")));
        assertArrayEquals(new byte[]{0, 2, (byte) 0xC3, (byte) 0xA9}, written(new ByteWriter().writeString("\u00e9")));
        assertArrayEquals(new byte[]{0, 2, (byte) 0xC0, (byte) 0x80}, written(new ByteWriter().writeString("\u0000")));
    }

    @Test
    public void growsBufferByDoubling() {
        ByteWriter w = new ByteWriter();
        for (int i = 0; i < 65; i++) {
            w.writeByte(i);
        }
        assertEquals(128, w.buffer.length);
        assertEquals(65, w.count);
        assertEquals(64, w.buffer[64]);
    }
}
