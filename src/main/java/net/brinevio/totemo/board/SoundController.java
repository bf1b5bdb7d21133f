/*
 * A loadable resource that reads a mode byte and a track id, then lazily creates its player:
 * looping music for mode 0, a one-shot sound otherwise. `play` is throttled to at most once per 4
 * game ticks.
 */
package net.brinevio.totemo.board;

import mojo.Sound;
import mojo.DataReader;
import mojo.Resource;

public final class SoundController extends Resource
{

	@Override
	public final void read(DataReader inputstream)
	{
		state = inputstream.readByte();
		track = inputstream.readInt();
		ensurePlayer();
	}

	public final void play()
	{
		ensurePlayer();
		// `lastTick` starts at 0, so the first play needs `tickCount` to be at least 4.
		if(TotemoGame.tickCount - lastTick >= 4)
		{
			lastTick = TotemoGame.tickCount;
			player.play();
		}
	}

	private void ensurePlayer()
	{
		// The player is created once and reused; later calls keep the existing one.
		if(player == null)
			if(state == 0)
			{
				player = AssetLoader.getMusic(track);
				player.setLooping(true);
			} else
			{
				player = AssetLoader.getSound(track);
				player.setLooping(false);
			}
	}


	private int state;
	private int track;
	private Sound player;
	private int lastTick;
}
