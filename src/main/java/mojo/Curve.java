/*
 * Reads a keyframe table into one flat int array, frame after frame, and copies out the values of
 * a frame with its index held to the table's range.
 */
package mojo;

/**
 * Keyframe table (pack type 3): a number of frames, each a few 16.16 values, for example a blend
 * factor or an x, y offset. Record: unsigned short frame count, unsigned byte values per frame,
 * then count x values ints.
 */
public final class Curve extends Resource
{
	private int frameCount;
	private int valuesPerFrame;
	private int[] values;

	@Override
	public void read(DataReader reader)
	{
		frameCount = reader.readUnsignedShort();
		valuesPerFrame = reader.readUnsignedByte();
		// Example: 10 frames of 2 values give 20 ints.
		values = new int[frameCount * valuesPerFrame];

		for (int i = 0; i < values.length; i++)
			values[i] = reader.readInt();
	}

	/**
	 * Number of frames.
	 */
	public final int size()
	{
		return frameCount;
	}

	/**
	 * Copies the values of a frame into out[0..]; a frame past either end gives the first or last
	 * frame.
	 */
	public final void sample(int frame, int[] out)
	{
		// Example: frame 12 of a 10-frame curve reads frame 9, and frame -3 reads frame 0.
		if (frame < 0)
			frame = 0;
		else if (frame >= frameCount)
			frame = frameCount - 1;

		// out must hold at least valuesPerFrame ints.
		System.arraycopy(values, frame * valuesPerFrame, out, 0, valuesPerFrame);
	}
}
