/*
 * Sets up the game: base paths, viewport, save file and a splash screen on `init`. `isRunning`
 * loads every resource group, picks the board screens, starts analytics and restores saved
 * volumes, flags and board progress. `onUpdate` writes that same state back each update once
 * loading has finished. Static flags and volume levels are shared with the options screen through
 * `hasFlag`, `setFlag` and `refreshLevels`. `createResource` maps resource type ids to classes.
 */
package net.brinevio.totemo.board;

import mojo.GlRenderer;
import mojo.Curve;
import mojo.DataBlock;
import mojo.FontTable;
import mojo.Game;
import mojo.Platform;
import mojo.Resource;
import mojo.Sound;

final public class TotemoGame extends Game
{
	@Override
	public final void init()
	{
		super.init();
		instance    = this;
		locale     = "TotemoHD";
		basePath   = "2.0.5";
		assetsPath = "Android";
		dataStore = new SaveFile(1024);
		resetViewport();
		AssetLoader.init();
		Renderer.initTransform();
		GlRenderer.instance.setChannelCount(3);
		SplashScreen splashscreen = new SplashScreen();
		splashscreen.prepare();
		setScreenRaw(splashscreen);
	}

	@Override
	public final void resetViewport()
	{
		setupViewport(960, 1440, 580);
	}

	@Override
	public final void onPause()
	{
		Renderer.playClick();
	}

	@Override
	public final void onEvent(int i, Object obj, Object obj1)
	{
	}

	public final void ensureMusic()
	{
		// Menu music loads once, then its play state follows the current volume.
		if(menuMusic == null)
		{
			menuMusic = AssetLoader.getMusic(0);
			menuMusic.setLooping(true);
		}
		refreshLevels();
	}

	public final void refreshLevels()
	{
		musicLevel = Platform.getVolume(0);
		soundLevel = Platform.getVolume(1);
		// A music level of 0 stops menu music; any positive level starts it.
		if(menuMusic != null)
			if(musicLevel > 0)
				menuMusic.play();
			else
				menuMusic.stop();
	}

	@Override
	public final void onUpdate()
	{
		super.onUpdate();
		// Writes state on every update; `saveState` does nothing until `isRunning` has set
		// `started`.
		saveState();
	}

	@Override
	public final boolean isRunning()
	{
		AssetLoader.loadAll();
		Resource.loadGroup("game");
		started = true;
		BoardScreen.instance =(BoardScreen)Resource.get(152);
		BoardScreen.sharedInstance =(BoardScreen)Resource.get(158);
		// Debug mode swaps in a different pair of board screens.
		if(debugMode)
		{
			BoardScreen.instance =(BoardScreen)Resource.get(155);
			BoardScreen.sharedInstance =(BoardScreen)Resource.get(159);
		}
		new Analytics("totemo", "TotemoHD", "Android", "2.0.5");
		Analytics.instance.load(dataStore.load(4));
		new AnalyticsTracker("UA-00000000-0", "game.example");
		AnalyticsTracker.instance.load(dataStore.load(3));
		// Used when slot 0 holds nothing: all flag bits set and both volumes at 100.
		flags = -1;
		musicLevel = 100;
		soundLevel = 100;
		SaveBuffer inputstream = dataStore.load(0);
		if(inputstream != null)
			try
			{
				musicLevel = inputstream.readInt();
				soundLevel = inputstream.readInt();
				Platform.setVolume(0, musicLevel);
				Platform.setVolume(1, soundLevel);
				flags = inputstream.readInt();
				// When `dataStore.status` is 1 or less, bit 4 of the loaded flags is flipped.
				if(dataStore.status <= 1)
					flags ^= 4;
				// The read order must match `saveState`: two volume ints, flags, three longs, then
				// board data.
				BoardScreen.tickCount = inputstream.readLong();
				BoardScreen.lastTick = inputstream.readLong();
				BoardScreen.savedTick = inputstream.readLong();
				BoardScreen.instance.restore(inputstream);
			}
			catch(Exception exception)
			{
				// On any read failure the board counters and progress reset, but volumes and flags
				// already read stay.
				BoardScreen.tickCount = 0;
				BoardScreen.lastTick = 0;
				BoardScreen.savedTick = 0;
				BoardScreen.instance.resetProgress();
			}
		return true;
	}

	@Override
	public final void onDestroy()
	{
		setScreen(new MenuScreen2());
	}

	@Override
	public final Resource createResource(int i)
	{
		Resource resource;
		switch(i)
		{
		default:
			// Unknown type ids go to `Platform.fail` and yield null.
			Platform.fail((new StringBuilder()).append("unknown type ").append(i).toString());
			resource = null;
			break;
		case 10:
			resource = new ServiceTable();
			break;
		case 22:
			resource = new SoundController();
			break;
		case 9:
			resource = new FontTable();
			break;
		case 3:
			resource = new Curve();
			break;
		case 7:
			resource = new mojo.Font();
			break;
		case 8:
			resource = new DataBlock();
			break;
		case 13:
			resource = new MenuScreen();
			break;
		case 15:
			resource = new LevelMenu();
			break;
		case 20:
			resource = new TileAnimation();
			break;
		case 21:
			resource = new BoardScreen();
			break;
		case 25:
			resource = new ImageSprite();
			break;
		case 27:
			resource = new CompositeLayer();
			break;
		case 28:
			resource = new TileAnimator();
			break;
		case 16:
			resource = new SharePostScreen();
			break;
		case 14:
			resource = new TermsScreen();
			break;
		case 17:
			resource = new CarouselScreen();
			break;
		case 23:
			resource = new TipList();
			break;
		}
		return resource;
	}

	public static boolean hasFlag(int i)
	{
		// `i` is a bit mask: `hasFlag(5)` is true if bit 1 or bit 4 is set.
		return (flags & i) != 0;
	}

	public static void setFlag(int i, boolean flag)
	{
		// Clears the bits of `i`, then sets them if `flag` is true: with flags 0b111, `setFlag(4,
		// false)` gives 0b011.
		flags = flags & ~i | (flag ? i : 0);
	}

	static void saveState()
	{
		SaveBuffer outputstream;
		if(started)
		{
			// Each slot refills the buffer from `getBuffer` and saves it before the next: slot 0
			// gets settings and board, slot 4 analytics, and slot 3 the tracker, only when its
			// save returns true.
			outputstream = dataStore.getBuffer();
			outputstream.writeInt(musicLevel);
			outputstream.writeInt(soundLevel);
			outputstream.writeInt(flags);
			outputstream.writeLong(BoardScreen.tickCount);
			outputstream.writeLong(BoardScreen.lastTick);
			outputstream.writeLong(BoardScreen.savedTick);
			BoardScreen.instance.save(outputstream);
			dataStore.save(0);
			outputstream = dataStore.getBuffer();
			Analytics.instance.save(outputstream);
			dataStore.save(4);
			outputstream = dataStore.getBuffer();
			if(AnalyticsTracker.instance.save(outputstream))
				dataStore.save(3);
		}
	}
	private Sound menuMusic;
	public static TotemoGame instance;
	private static SaveFile dataStore;
	private static boolean started;
	private static int flags;
	private static int musicLevel;
	private static int soundLevel;
}
