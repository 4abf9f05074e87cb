import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GifDecoder on GIFs that the stand-in's ad does not cover: interlaced rows, data after the GIF,
 * and data that is no GIF or ends early.
 */
public class GifDecoderTest extends Emulator {

	@BeforeClass
	public static void startPhone() throws Exception {
		start();
	}

	@Test
	public void interlacedRowsComeBackInPlaceAndTheReadStopsAtTheTrailer() throws Exception {
		// Eleven rows reach all four interlace passes: rows 0 and 8, then row 4, then rows 2, 6
		// and 10, then the odd rows.
		BufferedImage picture = new BufferedImage(3, 11, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 11; y++) {
			for (int x = 0; x < 3; x++) {
				// Each row and column gets its own colour. Red reaches at most 10 * 0x17 = 0xE6
				// and blue at most 2 * 0x50 = 0xA0, so no channel overflows, and the 33 colours
				// fit a GIF palette exactly.
				picture.setRGB(x, y, y * 0x170000 + x * 0x50);
			}
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam interlaced = writer.getDefaultWriteParam();
		// The Java GIF writer interlaces in this mode.
		interlaced.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream gif = ImageIO.createImageOutputStream(out);
		writer.setOutput(gif);
		writer.write(null, new IIOImage(picture, null, null), interlaced);
		gif.close();
		// what follows the GIF on a kept-alive connection
		out.write(42);
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());

		GifDecoder decoder = new GifDecoder();
		assertEquals(0, decoder.read(in));
		// The decoder stops at the trailer and leaves the byte after it unread.
		assertEquals(42, in.read());
		int[] pixels = new int[33];
		decoder.getImage().getRGB(pixels, 0, 3, 0, 0, 3, 11);
		for (int i = 0; i < pixels.length; i++) {
			assertEquals(picture.getRGB(i % 3, i / 3) & 0xFFFFFF, pixels[i] & 0xFFFFFF);
		}
		// cut short, or no GIF at all
		assertEquals(1, new GifDecoder().read(new ByteArrayInputStream(Arrays.copyOf(out.toByteArray(), 40))));
		assertEquals(1, new GifDecoder().read(new ByteArrayInputStream("\u0089PNG".getBytes("ISO-8859-1"))));
	}
}
