/*
 * Decodes image bytes with BitmapFactory into a direct, native-order byte buffer ready for a GL
 * texture upload, and leaves the size, format and pixels in public fields for the caller.
 * decodeFile reads a byte range of a file and hands it to decodeBytes. Both return this on
 * success, so one loader can be reused. Both return null on failure, and the fields then keep the
 * previous decode.
 */
package mojo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.brinevio.totemo.board.MathUtils;

/**
 * PNG (or any format BitmapFactory reads) decoder for Platform.loadImage. After a decode, width and
 * height give the image size, format the GlRenderer.glFormats index (3 RGB, 4 RGBA) and data the
 * pixels, premultiplied, padded with a copy of the last column and row up to the upload size
 * Platform uses: one more than the image, capped at the power-of-two texture size.
 */
public final class ImageLoader
{
	public int width;
	public int height;
	public int format;
	public ByteBuffer data;
	private static BitmapFactory.Options options;

	public static void init()
	{
		options = new BitmapFactory.Options();
		// ARGB_8888 keeps all four channels at 8 bits, and turning inScaled off keeps the pixel
		// size the file states, with no density scaling.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled = false;
	}

	/**
	 * Decodes size bytes at offset of the file, such as an uncompressed asset inside the APK.
	 * Returns null when the bytes cannot be read or decoded.
	 */
	public final ImageLoader decodeFile(String path, int offset, int size)
	{
		byte[] bytes = new byte[size];

		try
		{
			RandomAccessFile file = new RandomAccessFile(path, "r");

			try
			{
				file.seek(offset);
				file.readFully(bytes);
			}
			finally
			{
				file.close();
			}
		}
		catch (Exception e)
		{
			// Any failure is reported as null, including a file shorter than offset plus size,
			// where readFully throws; the finally block still closes the file.
			return null;
		}

		return decodeBytes(bytes, 0, size);
	}

	/**
	 * Returns null when the bytes are no image.
	 */
	public final ImageLoader decodeBytes(byte[] bytes, int offset, int length)
	{
		if (options == null)
		{
			init();
		}

		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, offset, length, options);

		if (bitmap == null)
		{
			return null;
		}

		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// The upload format follows whether the bitmap reports an alpha channel, so opaque images
		// take three bytes a pixel.
		format = bitmap.hasAlpha() ? 4 : 3;

		int[] pixels = new int[width * height];

		// getPixels gives ARGB ints that are not premultiplied, so premultiply is applied to each
		// channel below.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The bitmap's memory is given back at once; from here on only pixels is used.
		bitmap.recycle();

		// The extra column and row, filled by repeating the last ones, give linear filtering a
		// matching neighbour at the right and bottom edges instead of the texture's undefined
		// contents. Example: width 100 in a 128-wide texture gives 101 columns, the last a copy of
		// column 99.
		int uploadWidth = Math.min(width + 1, MathUtils.nextPow2(width));
		int uploadHeight = Math.min(height + 1, MathUtils.nextPow2(height));
		int bytesPerPixel = format == 4 ? 4 : 3;
		ByteBuffer buffer = ByteBuffer.allocateDirect(uploadWidth * uploadHeight * bytesPerPixel).order(ByteOrder.nativeOrder());

		for (int row = 0; row < uploadHeight; row++)
		{
			// Rows past the image repeat its last row; sourceRow is the index of the row's first
			// pixel.
			int sourceRow = Math.min(row, height - 1) * width;

			for (int column = 0; column < uploadWidth; column++)
			{
				int argb = pixels[sourceRow + Math.min(column, width - 1)];
				int alpha = argb >>> 24;

				// Channels go out as R, G, B (then A), one byte each, so their order in memory
				// does not depend on the buffer's byte order.
				buffer.put((byte)premultiply(argb >> 16, alpha));
				buffer.put((byte)premultiply(argb >> 8, alpha));
				buffer.put((byte)premultiply(argb, alpha));

				if (bytesPerPixel == 4)
				{
					buffer.put((byte)alpha);
				}
			}
		}

		// Rewinds so the upload reads from the first byte.
		buffer.position(0);
		data = buffer;
		return this;
	}

	/**
	 * Rounds to nearest: 255 at alpha 128 gives 128.
	 */
	private static int premultiply(int value, int alpha)
	{
		return ((value & 0xFF) * alpha + 127) / 255;
	}

	/**
	 * Drops the pixels; width, height and format stay until the next decode.
	 */
	public final void release()
	{
		data = null;
	}
}
