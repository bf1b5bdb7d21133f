/*
 * Static drawing and sound helpers: drawScaled stretches an image over the view with one shared
 * Transform, and the play methods fetch SoundController resources by id and play them.
 */
package net.brinevio.totemo.board;

import mojo.Game;
import mojo.Image;
import mojo.Resource;
import mojo.Transform;

public final class Renderer
{
	private static final Transform transform = new Transform();
	private static Transform sharedTransform;
	
	public static void initTransform()
	{
		sharedTransform = new Transform();
		sharedTransform.setFlags(131328);
	}
	
	public static void drawScaled(Image image)
	{
		// 16.16 fixed-point scale so the image covers the view plus one pixel on each side; for
		// viewWidth 480 and image width 240, (482 << 16) / 240 = 131618, about 2.008.
		int scaleX = (((Game.viewWidth + 2) << 16) / image.getWidth());
		int scaleY = (((Game.viewHeight + 2) << 16) / image.getHeight());
		transform.setScale(scaleX, scaleY);
		// Shifts back by 1.0 in 16.16 units so the extra margin spills past the edges.
		transform.translate(-(1 << 16), -(1 << 16));
		image.draw(transform);
	}
	
	/**
	 * The square is 128 by 128 with its corner at (tileX, tileY), whatever tileWidth and tileHeight
	 * say; lower edges inclusive, upper exclusive.
	 */
	public static boolean inTile(int targetX, int targetY, int tileX, int tileY, int tileWidth, int tileHeight)
	{
		return targetX >= tileX && targetX < tileX + 128
				&& targetY >= tileY && targetY < tileY + 128;
	}

	/**
	 * Resource 141 is the sound played on menu button presses.
	 */
	public static void playClick()
	{
		((SoundController)Resource.get(141)).play();
	}
	
	public static void playSound(int id)
	{
		((SoundController)Resource.get(id)).play();
	}
	
	public static void playRandomSound(int firstId, int count)
	{
		((SoundController)Resource.get(MathUtils.random(count - 1) + firstId)).play();
	}

}
