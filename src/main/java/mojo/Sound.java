/*
 * Common interface for effects and music, so callers can play, stop and loop a sound without
 * knowing how it is played.
 */
package mojo;

/**
 * A loaded sound: a SoundEffect (short sample played through the shared SoundPool) or a
 * SoundStream (music, streamed by a MediaPlayer). Platform.loadSound makes them.
 */
public abstract class Sound
{
	/**
	 * Starts the sound at the current volume of its kind.
	 */
	public abstract void play();

	public abstract void stop();

	/**
	 * A looping sound repeats until stop.
	 */
	public abstract void setLooping(boolean looping);
}
