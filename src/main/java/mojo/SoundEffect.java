/*
 * Plays an asset sample through SoundManager.soundPool. It remembers which pool holds its sample
 * id, and the id of its last started play.
 */
package mojo;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

/**
 * A short sound played through the shared SoundPool at the sound volume (Platform volume 1). The
 * sample is loaded into the pool on creation, and again if the canvas has made a new pool since.
 */
public final class SoundEffect extends Sound
{
	/** The manager that loaded effects register with; set by the SoundManager constructor. */
	public static SoundManager manager;

	private final AssetFileDescriptor source;
	private SoundPool pool;
	private int soundId;
	private int streamId;
	private boolean looping;

	public SoundEffect(AssetFileDescriptor source)
	{
		this.source = source;
		load();

		if (manager != null)
			manager.add(this);
	}

	private void load()
	{
		// The pool is remembered with the sample id, because that id means something only in the
		// pool that loaded it.
		pool = SoundManager.soundPool;

		if (pool != null)
			soundId = pool.load(source, 1);

		// A stream id from an older pool is dropped along with that pool.
		streamId = 0;
	}

	private static float volume()
	{
		// Volume runs from 0 to 100 in Platform and from 0 to 1 in SoundPool: 50 gives 0.5.
		return Platform.getVolume(1) / 100f;
	}

	@Override
	public final void play()
	{
		if (pool != SoundManager.soundPool)
			load();

		if (pool == null)
			return;

		float v = volume();
		// Loop -1 repeats until stopped and 0 plays once; rate 1 plays at normal speed.
		streamId = pool.play(soundId, v, v, 1, looping ? -1 : 0, 1f);
	}

	@Override
	public final void stop()
	{
		// The same pool check guards every stream call, so an id from a replaced pool is never
		// sent to the new one.
		if (pool != null && pool == SoundManager.soundPool && streamId != 0)
			pool.stop(streamId);

		streamId = 0;
	}

	@Override
	public final void setLooping(boolean looping)
	{
		this.looping = looping;

		if (pool != null && pool == SoundManager.soundPool && streamId != 0)
			pool.setLoop(streamId, looping ? -1 : 0);
	}

	/**
	 * Sets the last started play of this effect to the current sound volume.
	 */
	final void updateVolume()
	{
		if (pool != null && pool == SoundManager.soundPool && streamId != 0)
		{
			float v = volume();
			pool.setVolume(streamId, v, v);
		}
	}
}
