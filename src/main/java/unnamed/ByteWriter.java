/*
 * Growable byte buffer written high byte first. Each write checks for room, grows through
 * ensureCapacity when needed, stores at count, advances count and returns this for chaining. Only
 * the first count bytes hold data. Strings take a two-byte length prefix: writeString copies ASCII
 * chars and hands off to writeUtf8Range at the first other char, which patches the prefix with the
 * real byte length.
 */
package unnamed;

public class ByteWriter {

	public byte[] buffer;
	public int count;

	public ByteWriter(int minimumCapacity) {
		buffer = new byte[minimumCapacity];
	}

	public ByteWriter() {
		buffer = new byte[64];
	}

	private void ensureCapacity(int minimumCapacity) {
		// The argument is the number of extra bytes needed. Example: length 64, count 63 and need
		// 4 grow to 128 by doubling; length 4, count 0 and need 100 grow to 100.
		int newCapacity = buffer.length * 2;
		int minCapacity = minimumCapacity + count;

		if (newCapacity < minCapacity) {
			newCapacity = minCapacity;
		}
		byte[] newBuffer = new byte[newCapacity];
		System.arraycopy(buffer, 0, newBuffer, 0, count);
		buffer = newBuffer;
	}

	public ByteWriter writeByte(int b) {
		int newSize = count + 1;
		if (newSize > buffer.length) {
			ensureCapacity(1);
		}
		buffer[count] = (byte) b;
		count = newSize;

		return this;
	}

	/**
	 * Writes the low byte of i1, then the low 16 bits of i2 with the high byte first.
	 */
	public ByteWriter writeMedium(int i1, int i2) {
		int newSize = count + 3;
		if (newSize > buffer.length) {
			ensureCapacity(3);
		}
		buffer[count++] = (byte) i1;
		buffer[count++] = (byte) (i2 >>> 8);
		buffer[count++] = (byte) (i2);

		return this;
	}

	public ByteWriter writeShort(int i) {
		int newSize = count + 2;
		if (newSize > buffer.length) {
			ensureCapacity(2);
		}
		buffer[count++] = (byte) (i >>> 8);
		buffer[count++] = (byte) (i);

		return this;
	}

	public ByteWriter writeTwoBytes(int i1, int i2) {
		int newSize = count + 2;
		if (newSize > buffer.length) {
			ensureCapacity(2);
		}
		buffer[count++] = (byte) i1;
		buffer[count++] = (byte) i2;

		return this;
	}

	public ByteWriter writeInt(int i) {
		int newSize = count + 4;
		if (newSize > buffer.length) {
			ensureCapacity(4);
		}
		buffer[count++] = (byte) (i >>> 24);
		buffer[count++] = (byte) (i >>> 16);
		buffer[count++] = (byte) (i >>> 8);
		buffer[count++] = (byte) (i);

		return this;
	}

	public ByteWriter writeLong(long i) {
		final int high = (int) (i >>> 32);
		final int low = (int) i;

		int newSize = count + 8;
		if (newSize > buffer.length) {
			ensureCapacity(8);
		}
		buffer[count++] = (byte) (high >>> 24);
		buffer[count++] = (byte) (high >>> 16);
		buffer[count++] = (byte) (high >>> 8);
		buffer[count++] = (byte) (high);
		buffer[count++] = (byte) (low >>> 24);
		buffer[count++] = (byte) (low >>> 16);
		buffer[count++] = (byte) (low >>> 8);
		buffer[count++] = (byte) (low);

		return this;
	}

	public ByteWriter writeString(String str) {
		int end = str.length();
		if (end > 0xFFFF) {
			throw new IllegalArgumentException();
		}
		// Reserves the prefix plus one byte per char; writeUtf8Range rechecks room when the output
		// is multibyte.
		int newSize = count + end + 2;
		if (newSize > buffer.length) {
			ensureCapacity(2 + end);
		}
		// 这里需要预留2个字节的缓冲区
		buffer[count++] = (byte) (end >>> 8);
		buffer[count++] = (byte) end;

		for (int i = 0; i < end; i++) {
			char ch = str.charAt(i);
			// NUL is excluded here, so it goes through writeUtf8Range and takes two bytes.
			if (ch <= 0x7F && ch > 0) {
				buffer[count++] = (byte) (ch);
			} else {
				return writeUtf8Range(str, i, 65535);
			}
		}
		return this;
	}

	// 首先需要校验字符串的一些参数
	public ByteWriter writeUtf8Range(String str, int start, int utfSizeTotal ) {
		// Requires the chars before start to be already written as single bytes after a prefix at
		// count - start - 2, and utfSize starts at start to include them. Example:
		// writeString("aé") writes 00 02 61; here utfSize is 1 + 2 = 3 and hi is 0, so the prefix
		// becomes 00 03, C3 A9 follows, and count ends at 5.
		int end = str.length();
		int utfSize = start;
		for (int i = start; i < end; i++) {
			char ch = str.charAt(i);
			if (ch >= 0x0001 && ch <= 0x007F) {
				utfSize++;
			} else if (ch > 0x07FF) {
				utfSize += 3;
			} else {
				utfSize += 2;
			}
		}

		if (utfSize > utfSizeTotal) {
			throw new IllegalArgumentException();
		}

		int hi = count - start - 2;

		if (hi >= 0) {
			buffer[hi] = (byte) (utfSize >>> 8);
			buffer[hi + 1] = (byte) utfSize;
		}

		if (count + utfSize - start > buffer.length) {
			ensureCapacity(utfSize - start);
		}

		int dst = count;
		// Each surrogate char is encoded alone as three bytes.
		for (int i = start; i < end; i++) {
			char ch = str.charAt(i);
			if (ch >= 0x0001 && ch <= 0x007F) {
				buffer[dst++] = (byte) ch;
			} else if (ch <= 0x07FF) {
				// 首先由11位，然后变成2个字节
				buffer[dst++] = (byte) (0xC0 | (0x1F & (ch >> 6)));
				buffer[dst++] = (byte) (0x80 | (0x3F & ch));
			} else {
				// 首先由16位，然后变成3个字节
				buffer[dst++] = (byte) (0xE0 | (0x0F & (ch >> 12)));
				buffer[dst++] = (byte) (0x80 | (0x3F & (ch >> 6)));
				buffer[dst++] = (byte) (0x80 | (0x3F & ch));
			}
		}
		count = dst;

		return this;
	}

	public ByteWriter writeBytes(byte[] buffer, int offSet, int byteCount) {
		if (count + byteCount > this.buffer.length) {
			this.ensureCapacity(byteCount);
		}

		// With a null source, count still advances by byteCount, reserving those bytes without
		// copying into them.
		if (buffer != null) {
			System.arraycopy(buffer, offSet, this.buffer, count, byteCount);
		}

		count += byteCount;

		return this;
	}

}
