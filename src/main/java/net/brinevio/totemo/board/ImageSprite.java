/*
 * A sprite read from a data stream, whose position is given in 1024 by 768 units and rescaled to
 * the view in layout. It is drawn as an AnimSprite tinted by its colour and opacity.
 */
package net.brinevio.totemo.board;

import mojo.AnimSprite;
import mojo.DataReader;
import mojo.Game;
import mojo.Transform;

public final class ImageSprite extends Sprite
{
	private short baseX;
	private short baseY;
	private AnimSprite paint;
	private int blendMask;
	
	@Override
	public final void read(DataReader reader)
	{
		// The fields must be read in stream order: two shorts, the scale int, the tint int, a
		// short id for AnimSprite.get and one byte for the blend mask.
		baseX = (short)reader.readShort();
		baseY = (short)reader.readShort();
		// One value sets both scales, so the sprite always scales uniformly.
		scaleY = scaleX = reader.readInt();
		setScale(scaleX, scaleY);
		tint = reader.readInt();
		paint = AnimSprite.get(reader.readShort());
		blendMask = reader.readByte();
	}
	
	@Override
	public final void draw(Transform transform)
	{
		if (visible && opacity != 0)
		{
			baseTransform.concat(transform, drawTransform);
			// Premultiply the tint by the opacity; a blend mask of 1 clears the alpha byte
			int argb = tint & 0xFFFFFF | opacity << 24;
			// Only the low byte of opacity survives the shift and mask, so opacity 256 wraps to
			// alpha 0.
			int alpha = argb >> 24 & 0xFF;
			// Premultiplied channels round to nearest: red 255 at alpha 128 gives
			// (255*128+127)/255 = 128.
			int red = ((argb >> 16 & 0xFF) * alpha + 127) / 255;
			int green = ((argb >> 8 & 0xFF) * alpha + 127) / 255;
			// A blend mask of 0 keeps the alpha, as 0 - 1 has every bit set.
			int color = ((argb >> 0 & 0xFF) * alpha + 127) / 255 | ((alpha & blendMask - 1) << 24 | red << 16 | green << 8);
			paint.setColor(color);
			paint.setMode(0);
			paint.draw(baseTransform);
		}
	}

	@Override
	public final void layout()
	{
		// Base position is in 1024x768 units, scaled to the screen and shifted into 16.16; baseX
		// 512 on an 800-wide screen gives 400 << 16.
		offsetX = ((((int)baseX) * Game.viewWidth / 1024) << 16);
		offsetY = ((((int)baseY) * Game.viewHeight / 768) << 16);
		// Reapplies the current position after the offsets change.
		setPosition(posX, posY);
	}
}
