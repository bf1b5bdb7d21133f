/*
 * Base drawable that holds position, offset, scale, rotation and opacity, and keeps
 * `drawTransform` in step on each setter. `draw` and `layout` are empty hooks for subclasses.
 */
package net.brinevio.totemo.board;

import mojo.FixedMath;
import mojo.Transform;

public class Sprite extends AnimatedNode
{
	protected Transform drawTransform;
	protected Transform baseTransform;
	protected boolean visible;
	protected int posX;
	protected int posY;
	protected int offsetX;
	protected int offsetY;
	protected int scaleX;
	protected int scaleY;
	private int rotation;
	private int rotationOffset;
	protected int tint;
	protected int opacity;

	public Sprite()
	{
		visible = true;
		tint = -1;
		opacity = 255;
		drawTransform = new Transform();
		baseTransform = new Transform();
		scaleX = 0x10000;
		scaleY = 0x10000;
		// `rotation` holds the cosine and `rotationOffset` the sine, so 0x10000 and 0 mean no
		// rotation in 16.16.
		rotation = 0x10000;
		rotationOffset = 0;
	}

	public final void setScale(int _x, int _y)
	{
		scaleX = _x;
		scaleY = _y;
		// Passes the stored cosine and sine so a scale change keeps the current rotation.
		drawTransform.setRotationScale(rotation, rotationOffset, _x, _y);
	}

	public final void setRotation(int degrees)
	{
		rotation = FixedMath.cos(degrees);
		rotationOffset = FixedMath.sin(degrees);
		drawTransform.setRotationScale(rotation, rotationOffset, scaleX, scaleY);
	}

	public final void setPosition(int _x, int _y)
	{
		posX = _x;
		posY = _y;
		// The offset is added to the position; changing `offsetX` alone does not move the
		// transform until `setPosition` runs again.
		drawTransform.setTranslation(offsetX + posX, offsetY + posY);
	}

	public final void setOpacity(int i)
	{
		// Converts 16.16 alpha to 0 to 255: 0x8000 gives 127.
		opacity = i * 255 >> 16;
	}

	public void draw(Transform transform)
	{
	}

	public void layout()
	{
	}
}
