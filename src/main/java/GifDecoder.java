import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Decodes the first image of a GIF into an Image, for phones that cannot show GIF themselves. It
 * reads up to the GIF trailer and no further, since the stream may be a kept-alive connection.
 */
class GifDecoder {
	private static final int MAX_CODES = 4096;

	private InputStream in;
	private Image image;
	private int[] globalColors;
	private int transparent = -1;

	/**
	 * Returns 0 when an image was decoded, 1 when the data is no GIF or ends too early.
	 */
	int read(InputStream in) {
		this.in = in;
		try {
			// The header is checked by its first three bytes only.
			if (readByte() != 'G' || readByte() != 'I' || readByte() != 'F') {
				return 1;
			}
			// version, then the logical screen's size
			skip(7);
			int flags = readByte();
			// background colour and aspect ratio
			skip(2);
			if ((flags & 0x80) != 0) {
				// A size field of n means 2^(n+1) entries. For example, 7 gives 2 << 7 = 256
				// colours of three bytes each.
				globalColors = readColors(2 << (flags & 7));
			}
			// 0x3B is the GIF trailer, 0x21 starts an extension and 0x2C starts an image
			// descriptor. Reading stops at the trailer, so nothing beyond the GIF is consumed.
			for (int code = readByte(); code != 0x3B; code = readByte()) {
				if (code == 0x21) {
					int label = readByte();
					byte[] block = readBlock();
					// graphic control: the transparent colour of the next image
					if (label == 0xF9 && block.length >= 4) {
						// Bit 0 of the packed byte says whether there is a transparent colour, and
						// byte 3 holds its index. A graphic control block without that bit clears
						// any earlier transparent index.
						transparent = (block[0] & 1) != 0 ? block[3] & 0xFF : -1;
					}
					// Skips the extension's remaining sub-blocks up to the zero-length terminator.
					while (block.length > 0) {
						block = readBlock();
					}
				} else if (code == 0x2C) {
					readImage();
				} else {
					return 1;
				}
			}
		} catch (IOException e) {
			return 1;
		}
		// A GIF that reaches its trailer without an image block still counts as a failure.
		return image == null ? 1 : 0;
	}

	Image getImage() {
		return image;
	}

	private void readImage() throws IOException {
		// position on the logical screen
		skip(4);
		int width = readShort();
		int height = readShort();
		int flags = readByte();
		int[] colors = (flags & 0x80) != 0 ? readColors(2 << (flags & 7)) : globalColors;
		// Later images are decoded too, but only so that the stream moves on to the next block.
		// Only the first image is kept.
		byte[] pixels = decode(width * height);
		if (image != null) {
			return;
		}
		// interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th from
		// 2, every 2nd from 1
		int[] rows = new int[height];
		if ((flags & 0x40) != 0) {
			int[] starts = {0, 4, 2, 1};
			int[] steps = {8, 8, 4, 2};
			int n = 0;
			for (int pass = 0; pass < 4; pass++) {
				for (int row = starts[pass]; row < height; row += steps[pass]) {
					rows[n++] = row;
				}
			}
		} else {
			for (int row = 0; row < height; row++) {
				rows[row] = row;
			}
		}
		int[] argb = new int[width * height];
		for (int i = 0; i < argb.length; i++) {
			int index = pixels[i] & 0xFF;
			// Pixel i belongs in row rows[i / width]. For example, with width 10, i = 25 is column
			// 5 of the third row received. The transparent index becomes 0, which is fully
			// transparent.
			argb[rows[i / width] * width + i % width] = index == transparent ? 0 : 0xFF000000 | colors[index];
		}
		image = Image.createRGBImage(argb, width, height, transparent >= 0);
	}

	/**
	 * LZW decoding of an image's data sub-blocks into colour indexes.
	 */
	private byte[] decode(int count) throws IOException {
		int minSize = readByte();
		// The clear code is 1 << minSize and the end code is one more. For example, minSize 8
		// gives 256 and 257, and the first free table entry is 258.
		int clear = 1 << minSize;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		byte[] pixels = new byte[count];
		int size = minSize + 1;
		int available = clear + 2;
		int old = -1;
		int first = 0;
		int bits = 0;
		int datum = 0;
		int n = 0;
		byte[] block = readBlock();
		int pos = 0;
		while (n < count) {
			while (bits < size) {
				if (pos == block.length) {
					block = readBlock();
					pos = 0;
					// Data that ends before count pixels leaves the remaining pixels at index 0.
					if (block.length == 0) {
						return pixels;
					}
				}
				datum |= (block[pos++] & 0xFF) << bits;
				bits += 8;
			}
			int code = datum & ((1 << size) - 1);
			datum >>= size;
			bits -= size;
			if (code == clear) {
				size = minSize + 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1) {
				break;
			}
			if (old == -1) {
				pixels[n++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int current = code;
			int top = 0;
			// A code that is not in the table yet stands for the previous string plus that
			// string's own first byte.
			if (code >= available) {
				stack[top++] = (byte) first;
				code = old;
			}
			// The table is walked from the end of the string back to its root byte, so the stack
			// holds the string reversed.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			// The table stops growing at 4096 entries and the code width at 12 bits. Later codes
			// use the full table until a clear code arrives.
			if (available < MAX_CODES) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				if (available == 1 << size && size < 12) {
					size++;
				}
			}
			old = current;
			while (top > 0 && n < count) {
				pixels[n++] = stack[--top];
			}
		}
		// Reads the rest of the sub-blocks after an end code, so the next read sees the following
		// block.
		while (block.length > 0) {
			block = readBlock();
		}
		return pixels;
	}

	private int[] readColors(int count) throws IOException {
		int[] colors = new int[count];
		for (int i = 0; i < count; i++) {
			colors[i] = readByte() << 16 | readByte() << 8 | readByte();
		}
		return colors;
	}

	private byte[] readBlock() throws IOException {
		byte[] block = new byte[readByte()];
		for (int i = 0; i < block.length; i++) {
			block[i] = (byte) readByte();
		}
		return block;
	}

	private int readShort() throws IOException {
		// GIF numbers are little-endian, with the low byte first.
		return readByte() | readByte() << 8;
	}

	private void skip(int count) throws IOException {
		for (int i = 0; i < count; i++) {
			readByte();
		}
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("GIF ends early");
		}
		return b;
	}
}
