/*
 * Animates a ring at a fixed board point with a small state machine. State 0 is idle, 1 shown, 2
 * fading in and 3 fading out. While shown, each update samples a wobble curve to offset the
 * position and a second curve to drive a pulsing scale. `draw` renders two frames of one sprite
 * through a shared transform, the second scaled by the pulse, with alpha in 16.16 fixed point.
 * `init` loads the static curves and must run before `update` or `draw`.
 */
package net.brinevio.totemo.board;

import mojo.AnimSprite;
import mojo.Curve;
import mojo.FixedMath;
import mojo.Resource;
import mojo.Transform;

public final class RingAnimator extends AnimatedNode
{

	public RingAnimator()
	{
		path = new Transform();
	}

	public final void init(int _x, int _y)
	{
		pathPoint = AnimSprite.get(36);
		tick = 0;
		state = 1;
		alpha = 0x10000;
		baseX = 720;
		baseY = 310;
		// Positions are 16.16 fixed point, so 720 is stored as 720 << 16.
		path.setTranslation(baseX << 16, baseY << 16);
		tick = 0;
		curveData =(Curve)Resource.get(37);
		curveLength = curveData.size();
		wobbleData =(Curve)Resource.get(36);
		wobbleLength = wobbleData.size();
	}

	@Override
	public final void update()
	{
		tick++;
		switch(state)
		{
		case 0:
		default:
			break;

		case 1:
			int ai[] = tmpPoint;
			// The curves loop by tick modulo length: with a length of 50, tick 120 samples point
			// 20.
			int j = tick % wobbleLength;
			wobbleData.sample(j, ai);
			// The wobble sample is a fixed-point offset added to the base point.
			int ringX = (baseX << 16) + ai[0];
			int ringY = (baseY << 16) + ai[1];
			path.setTranslation(ringX, ringY);
			ai = tmpPoint;
			j = tick % curveLength;
			curveData.sample(j, ai);
			int pt = ai[0];
			int x = FixedMath.smooth(pt);
			pulse = x;
			break;

		case 2:
			// Alpha rises 0x2000 per update, so a fade from 0 reaches 0x10000 in 8 updates and
			// then returns to the shown state.
			alpha = Math.min(0x10000, alpha + 0x2000);
			if(alpha == 0x10000)
				state = 1;
			break;

		case 3:
			// The fade-out takes 8 updates from full alpha, then the ring goes idle and `isIdle`
			// reports true.
			alpha = Math.max(0, alpha - 0x2000);
			if(alpha == 0)
				state = 0;
			break;
		}
	}

	public final boolean isIdle()
	{
		return state == 0;
	}

	public final boolean isShown()
	{
		return state == 1;
	}

	public final void reset()
	{
		state = 1;
		alpha = 0x10000;
	}

	public final void startFadeIn()
	{
		state = 2;
		alpha = 0;
	}

	public final void startFadeOut()
	{
		state = 3;
	}

	@Override
	public final void draw()
	{
		// The first frame steps through `stepTable`, adding 0 to 4 to frame 1's index; at tick 8
		// the table gives 5, so the frame is frameAt(1)+4.
		int i = pathPoint.frameAt(1) + stepTable[tick % stepTable.length] - 1;
		int j = pathPoint.frameAt(0);
		path.setAlpha(alpha);
		pathPoint.setFrame(i);
		pathPoint.draw(path);
		// The second pass reuses the transform with the pulse as its scale.
		path.setScaleAndAlpha(pulse, alpha);
		pathPoint.setFrame(j);
		pathPoint.draw(path);
	}

	private static Curve curveData;
	private static int curveLength;
	private static Curve wobbleData;
	private static int wobbleLength;
	/**
	 * Shared scratch for curve samples, so all instances write into the same array.
	 */
	private static final int[] tmpPoint = new int[4];
	private static final int[] stepTable = {
		1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 
		4, 4, 3, 3, 2, 2
	};
	private AnimSprite pathPoint;
	private int state;
	private int tick;
	private int pulse;
	private int baseX;
	private int baseY;
	private int alpha;
	private Transform path;

}
