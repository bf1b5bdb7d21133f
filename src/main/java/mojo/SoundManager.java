/*
 * Tracks every created effect and stream and applies app-wide changes to them: volume to the
 * effects, pause and resume to both. Sounds register with the most recently constructed manager.
 * pause and resume are static, so they need no manager instance and reach the lists through
 * SoundEffect.manager.
 */
package mojo;

import java.util.ArrayList;

import android.media.SoundPool;

/**
 * Keeps the loaded sounds. The shared SoundPool is made and released by PlatformCanvas; pause and
 * resume follow the activity, and updateVolume pushes a new sound volume to the effects.
 */
public final class SoundManager
{
	/** The pool every SoundEffect plays through; null while the canvas has none. */
	public static SoundPool soundPool;

	private final GlRenderer renderer;
	private final ArrayList<SoundEffect> effects = new ArrayList<SoundEffect>();
	private final ArrayList<SoundStream> streams = new ArrayList<SoundStream>();

	/**
	 * The new manager becomes SoundEffect.manager, where the sounds register.
	 */
	public SoundManager(GlRenderer renderer)
	{
		this.renderer = renderer;
		SoundEffect.manager = this;
	}

	final void add(SoundEffect effect)
	{
		effects.add(effect);
	}

	final void add(SoundStream stream)
	{
		streams.add(stream);
	}

	/**
	 * Applies the current sound volume to every effect that is playing.
	 */
	public final void updateVolume()
	{
		for (int i = 0; i < effects.size(); i++)
			effects.get(i).updateVolume();
	}

	/**
	 * Pauses every effect and every playing stream; resume restarts just those.
	 */
	public static void pause()
	{
		// autoPause pauses every active stream of the pool, and autoResume restarts only the
		// streams it paused.
		if (soundPool != null)
			soundPool.autoPause();

		SoundManager manager = SoundEffect.manager;

		// suspend leaves alone any stream that was not playing, so resume does not start music
		// that was stopped.
		if (manager != null)
			for (int i = 0; i < manager.streams.size(); i++)
				manager.streams.get(i).suspend();
	}

	public static void resume()
	{
		if (soundPool != null)
			soundPool.autoResume();

		SoundManager manager = SoundEffect.manager;

		if (manager != null)
			for (int i = 0; i < manager.streams.size(); i++)
				manager.streams.get(i).unsuspend();
	}
}
