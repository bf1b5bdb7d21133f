/*
 * Wraps one prepared MediaPlayer per music asset. When prepare fails, player stays null and every
 * method then does nothing. suspended marks a stream that SoundManager.pause interrupted.
 */
package mojo;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Music streamed by a MediaPlayer at the music volume (Platform volume 0). play while it is already
 * playing only reapplies the volume; stop rewinds it to the start.
 */
public final class SoundStream extends Sound
{
	private MediaPlayer player;
	private boolean suspended;

	/**
	 * The player is prepared at once. When the source cannot be prepared the stream stays silent.
	 */
	public SoundStream(AssetFileDescriptor source)
	{
		MediaPlayer mp = new MediaPlayer();

		try
		{
			mp.setDataSource(source.getFileDescriptor(), source.getStartOffset(), source.getLength());
			// prepare blocks until the player is ready, so the constructor may take a while on a
			// large file.
			mp.prepare();
			player = mp;
		}
		catch (Exception e)
		{
			Platform.logInfo("sound stream failed: " + e);
			mp.release();
		}

		try
		{
			// The player holds its own copy of the descriptor.
			source.close();
		}
		catch (Exception e)
		{
		}

		if (SoundEffect.manager != null)
			SoundEffect.manager.add(this);
	}

	@Override
	public final void play()
	{
		if (player == null)
			return;

		float v = Platform.getVolume(0) / 100f;
		player.setVolume(v, v);
		// A play while suspended takes over from resume, so the mark is cleared.
		suspended = false;

		if (!player.isPlaying())
			player.start();
	}

	@Override
	public final void stop()
	{
		if (player == null)
			return;

		// Cleared so that a stream stopped while suspended stays stopped at the next resume.
		suspended = false;

		if (player.isPlaying())
			player.pause();

		// Seeking after the pause leaves the player rewound but still prepared, so the next play
		// starts from the beginning.
		player.seekTo(0);
	}

	@Override
	public final void setLooping(boolean looping)
	{
		if (player != null)
			player.setLooping(looping);
	}

	/**
	 * Pauses a playing stream and remembers it for unsuspend.
	 */
	final void suspend()
	{
		if (player != null && player.isPlaying())
		{
			player.pause();
			suspended = true;
		}
	}

	final void unsuspend()
	{
		if (suspended)
		{
			suspended = false;
			// player is not null here, since suspended is only set when it is.
			player.start();
		}
	}
}
