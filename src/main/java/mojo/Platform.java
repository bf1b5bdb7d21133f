/*
 * Static bridge between the game code and Android. init must run once, after activity is assigned.
 * It creates the renderer and sound manager and caches assets and resources. It hashes the package
 * signature and checks the dex CRC. It obtains system services only where their permissions are
 * granted, and settles a device id that it keeps in a private settings file. After init, the game
 * loads assets, images, sounds and numbered save files through these methods. Other threads hand
 * work to the game with queueTask, and runQueuedTasks drains it. Objects registered with
 * registerCleanup get their cleanup when runReferenceCleanup finds them collected.
 */
package mojo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES11;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.brinevio.totemo.board.R;

public final class Platform
{
	/**
	 * Must be assigned before init, which reads it; most methods here use it too.
	 */
	public static Activity activity;
	public static PlatformCanvas canvas;
	public static Game handler;
	/**
	 * Set by init only when the package has exactly one signature, so it stays null for several
	 * signers or when the lookup throws.
	 */
	public static String signatureHash;
	
	private static String udid;
	private static String deviceModel;
	private static String osVersion;
	private static String language;
	private static String userAgent;
	private static long installTime;
	private static String installReferrer;
	/**
	 * Starts as the APK file's modification time, and is replaced by the settings file's time when
	 * that file already exists at init. It serves as the fallback install time.
	 */
	private static long apkModified;
	private static String apkPath;
	
	private static AssetManager assets;
	private static Resources resources;
	private static Vibrator vibrator;
	private static ConnectivityManager connectivityManager;
	private static MessageDigest md5Digest;
	/**
	 * String-to-String map read once, when init first runs, and written back whole by
	 * writeSettings after each change.
	 */
	private static HashMap settings;
	
	/**
	 * Both volumes start at 100 and change only through setVolume.
	 */
	static int soundVolume = 100;
	static int musicVolume = 100;
	
	/**
	 * Taken by loadFile while reading and by saveFile while renaming, so a read never overlaps the
	 * swap of a file.
	 */
	private static Object[] fileLock = new Object[0];
	
	private static final ReferenceQueue phantomQueue = new ReferenceQueue();
	/**
	 * Maps each PhantomReference to its Cleanup. Holding the reference here keeps it reachable so
	 * that it can be enqueued; runReferenceCleanup removes the entry.
	 */
	private static final HashMap cleanups = new HashMap();
	
	/**
	 * The two arrays always have the same length. queueTask appends to pendingTasks, and
	 * runQueuedTasks moves each batch into spareTasks so the tasks run outside the lock. The lock
	 * is taskLock, since growing replaces both arrays.
	 */
	private static final Object[] taskLock = new Object[0];
	/**
	 * Both arrays start with 8 slots and double together when full.
	 */
	private static Task[] pendingTasks = new Task[8];
	private static Task[] spareTasks = new Task[8];
	private static int pendingCount;
	
	/**
	 * Bit n is set when setFlag(n) has enabled canvas sensor n and clearFlag(n) has not yet
	 * disabled it.
	 */
	private static int flags;
	/**
	 * init sets bits 1, 2 and 3 (value 14), and bit 0 too when a vibrator was obtained;
	 * hasCapability(n) tests bit n.
	 */
	private static int capabilities;
	private static ImageLoader imageLoader;
	private static GlRenderer renderer;
	private static SoundManager soundManager;
	private static BitmapFactory.Options decodeOptions;
	
	/**
	 * Maps the loader's format index to the renderer's format index; each entry maps to itself
	 * here.
	 */
	private static int[] formatMap = new int[] { 0, 1, 2, 3, 4 };
	
	/**
	 * Built on the first getPublicKey call and returned from then on.
	 */
	private static String publicKey;
	
	static void init()
	{
		// The renderer is created first because the sound manager takes it. The pixel-store calls
		// at the end need a current GL context on this thread.
		renderer = new GlRenderer();
		renderer.init();
		soundManager = new SoundManager(renderer);
		
		Activity activity = Platform.activity;
		assets = activity.getAssets();
		resources = activity.getResources();
		
		PackageManager pm = activity.getPackageManager();
		String packageName = activity.getPackageName();
		
		// package signature
		
		try
		{
			// A failure anywhere in this block leaves apkPath and signatureHash null. The CRC step
			// below then throws on the null path and only prints the trace.
			PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			String versionName = pInfo.versionName;
			
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			apkPath = ai.sourceDir;
			File f = new File(apkPath);
			apkModified = f.lastModified();
			
			// A hash is made only for a single signer, so the result does not depend on the order
			// in which signatures are listed.
			if (pInfo.signatures != null && pInfo.signatures.length == 1)
			{
				Signature sig = pInfo.signatures[0];
				byte[] sigbytes = sig.toByteArray();
				sigbytes = md5(sigbytes, 0, sigbytes.length);
				signatureHash = net.brinevio.totemo.board.Color.encode(sigbytes);
			}
		}
		catch (Exception e)
		{
		}
		
		// compare the CRC of classes.dex with the value stored in the resources
		
		try
		{
			// Reads the stored CRC-32 of the classes.dex entry from the zip directory, without
			// inflating it. The cast keeps its 32 bits to compare with the resource value. The |=
			// can set debugMode but never clears it. A missing entry throws here and leaves
			// debugMode as it was.
			ZipFile zip = new ZipFile(new File(apkPath));
			ZipEntry zipe = zip.getEntry("classes.dex");
			long crc = zipe.getCrc();
			zip.close();
			Game.debugMode |= resources.getColor(R.color.H) != (int)crc;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		Object audioService = activity.getSystemService(Context.AUDIO_SERVICE);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// connection
		
		if (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, packageName) == PackageManager.PERMISSION_GRANTED)
			connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// vibrator
		
		if (pm.checkPermission(Manifest.permission.VIBRATE, packageName) == PackageManager.PERMISSION_GRANTED)
			vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		
		// device identifier
		
		String settingsId = Settings.System.getString(activity.getContentResolver(), "net.brinevio.udid");
		
		// discard the placeholder id and blank values
		if (settingsId != null && ("9774d56d682e549c".equals(settingsId) || settingsId.trim().length() == 0))
			settingsId = null;
		
		// preferences
		
		if (settings == null)
		{
			// Settings load only once per process; a later init call reuses the map already in
			// memory.
			settings = new HashMap();
			readSettings(activity, settings);
			
			// An existing settings file means an earlier run, so its modification time is closer
			// to the install time than the APK's.
			File f = activity.getFileStreamPath("settings");
			
			if (f.exists())
				apkModified = f.lastModified();
		}
		
		// An id already saved in settings wins over the system-wide one.
		String prefsId = (String)settings.get("net.brinevio.udid");
		
		packageName = activity.getPackageName();
		pm = activity.getPackageManager();
		// This permission decides whether the id is mirrored into system settings.
		boolean writeSettings = pm.checkPermission(Manifest.permission.WRITE_SETTINGS, packageName) == PackageManager.PERMISSION_GRANTED;
		
		if (prefsId != null)
		{
			// Copies the saved id into the system-wide slot only when that slot is empty or was
			// discarded above.
			if (settingsId == null && writeSettings)
				Settings.System.putString(activity.getContentResolver(), "net.brinevio.udid", prefsId);
		}
		else
		{
			// No saved id: the system-wide id is used if present, otherwise one is derived.
			if (settingsId == null)
			{
				boolean accessWifiState = pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, packageName) == PackageManager.PERMISSION_GRANTED;
				
				// The MAC-based id is used only when system settings can't be written but wifi
				// state can be read. A MAC shorter than 12 characters is ignored.
				if (!writeSettings && accessWifiState)
				{
					WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					String macAddress = wifiInfo.getMacAddress();
					
					if (macAddress != null && macAddress.length() >= 12)
					{
						byte[] hash = macAddress.getBytes();
						hash = md5(hash, 0, hash.length);
						settingsId = net.brinevio.totemo.board.Color.encode(hash);
					}
				}
				
				if (settingsId == null)
				{
					// Last resort is a random UUID, stored system-wide when writing is allowed.
					settingsId = UUID.randomUUID().toString();
					
					if (writeSettings)
						Settings.System.putString(activity.getContentResolver(), "net.brinevio.udid", settingsId);
				}
			}
			
			// Whichever id was chosen is saved together with installTime (when apkModified is
			// known) and written out at once, so the next launch takes the prefsId branch.
			settings.put("net.brinevio.udid", settingsId);
			
			if (apkModified > 0)
			{
				installTime = apkModified;
				settings.put("installTime", Long.toString(apkModified));
			}
			
			writeSettings(activity, settings);
			prefsId = settingsId;
		}
		
		udid = prefsId;
		language = Locale.getDefault().getLanguage();
		
		// The capability bits must be set before Text and ImageLoader initialise, and the image
		// loader is created last.
		capabilities = 14;
		
		if (vibrator != null)
			capabilities |= 1;
		
		Text.init();
		ImageLoader.init();
		
		// An alignment of 1 lets rows of any byte width upload and read back without row padding,
		// for example a 3-byte-per-pixel image of odd width.
		GLES11.glPixelStorei(GLES11.GL_PACK_ALIGNMENT, 1);
		GLES11.glPixelStorei(GLES11.GL_UNPACK_ALIGNMENT, 1);
		
		imageLoader = new ImageLoader();
	}
	
	public static boolean hasPermission(String permission)
	{
		String packageName = activity.getPackageName();
		PackageManager pm = activity.getPackageManager();
		return pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static String getUdid()
	{
		return udid;
	}
	
	public static String getDeviceModel()
	{
		// Build values can't change while the process runs, so each string is built once and
		// cached.
		if (deviceModel == null)
			deviceModel = Build.MODEL;
		
		return deviceModel;
	}
	
	public static String getOsVersion()
	{
		if (osVersion == null)
		{
			StringBuilder b = new StringBuilder();
			b.append("Android ").append(Build.VERSION.RELEASE);
			osVersion = b.toString();
		}
		
		return osVersion;
	}
	
	public static String getUserAgent()
	{
		// Produces text such as "Mozilla/5.0 (Linux; U; Android <release>; en-US; <model>
		// Build/<id>)", using the default locale at the time of the first call.
		if (userAgent == null)
		{
			Locale locale = Locale.getDefault();
			StringBuilder b = new StringBuilder();
			b.append("Mozilla/5.0 (Linux; U");
			b.append("; Android ").append(Build.VERSION.RELEASE);
			b.append("; ").append(locale.getLanguage()).append("-").append(locale.getCountry());
			b.append("; ").append(Build.MODEL).append(" Build/").append(Build.ID);
			b.append(")");
			userAgent = b.toString();
		}
		
		return userAgent;
	}
	
	public static String getLanguage()
	{
		return language;
	}
	
	/**
	 * Looks first at the cached field, then at the saved string, and last falls back to
	 * apkModified, which it stores and writes. A saved string that does not parse leaves 0 and so
	 * takes the fallback.
	 */
	public static long getInstallTime()
	{
		if (installTime != 0)
			return installTime;
		
		String timeStr = (String)settings.get("installTime");
		
		if (timeStr != null)
		{
			try
			{
				installTime = Long.parseLong(timeStr);
			}
			catch (Exception e)
			{
			}
		}
		
		if (installTime == 0)
		{
			installTime = apkModified;
			settings.put("installTime", Long.toString(apkModified));
			writeSettings(activity, settings);
		}
		
		return installTime;
	}
	
	/**
	 * Requires the settings loaded by init. The referrer is URL-decoded only when it holds an
	 * encoded '=' (for example "utm_source%3Dx" becomes "utm_source=x"). If decoding throws, the
	 * raw text is kept.
	 */
	public static String getInstallReferrer()
	{
		if (installReferrer == null)
		{
			String referrer = (String)settings.get("installReferrer");
			
			if (referrer != null && (referrer.contains("%3D") || referrer.contains("%3d")))
			{
				try
				{
					referrer = URLDecoder.decode(referrer, "UTF-8");
				}
				catch (Exception e)
				{
				}
			}
			
			installReferrer = referrer;
		}
		
		return installReferrer;
	}
	
	/**
	 * Works without init: it reads the settings file into a fresh map, adds the referrer and
	 * rewrites the whole file. The in-memory settings and the cached referrer are left unchanged.
	 */
	public static void saveInstallReferrer(Context context, String referrer)
	{
		HashMap settings = new HashMap();
		File f = context.getFileStreamPath("settings");
		
		if (f.exists())
			readSettings(context, settings);
		
		settings.put("installReferrer", referrer);
		writeSettings(context, settings);
	}
	
	/**
	 * Java masks int shift counts to 5 bits, so flag and cap values wrap modulo 32; for example 33
	 * tests bit 1.
	 */
	public static boolean isFlagSet(int flag)
	{
		return (flags & (1 << flag)) != 0;
	}
	
	public static boolean hasCapability(int cap)
	{
		return (capabilities & (1 << cap)) != 0;
	}
	
	/**
	 * The sensor is enabled only when the bit actually changes, so setting a flag twice calls
	 * enableSensor once; clearFlag works the same way.
	 */
	public static void setFlag(int flag)
	{
		int newVal = flags | (1 << flag);
		
		if (flags != newVal)
		{
			flags = newVal;
			canvas.enableSensor(flag);
		}
	}
	
	public static void clearFlag(int flag)
	{
		int newVal = flags & ~(1 << flag);
		
		if (flags != newVal)
		{
			flags = newVal;
			canvas.disableSensor(flag);
		}
	}
	
	public static net.brinevio.totemo.board.HttpExchange createRequest(String url, String payload, String headers, int method)
	{
		return HttpClient.create(url, payload, headers, method);
	}
	
	public static void requestFinish()
	{
		canvas.onFinishRequested();
	}
	
	public static long getTimeMillis()
	{
		return System.currentTimeMillis();
	}
	
	public static void copyObjects(Object[] src, int srcOffset, Object[] dst, int dstOffset, int length)
	{
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}
	
	public static void copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
	{
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}
	
	public static void copyChars(char[] src, int srcOffset, char[] dst, int dstOffset, int length)
	{
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}
	
	public static void copyInts(int[] src, int srcOffset, int[] dst, int dstOffset, int length)
	{
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}
	
	public static int hashOf(Object o)
	{
		return o.hashCode();
	}
	
	public static int identityHashOf(Object o)
	{
		return System.identityHashCode(o);
	}
	
	public static boolean equalsSafe(Object a, Object b)
	{
		// Returns true when both are null, and false when exactly one is null.
		if (a == b)
			return true;
		
		if (a == null || b == null)
			return false;
		
		return a.equals(b);
	}
	
	public static String toStringSafe(Object o)
	{
		return o == null ? "null" : o.toString();
	}
	
	public static String charsToString(char[] chars, int offset, int count)
	{
		return new String(chars, offset, count);
	}
	
	/**
	 * System.gc is only a request, so referents may not be collected yet. Each polled reference is
	 * one put on the queue by registerCleanup, so its map entry exists. It is removed, its cleanup
	 * performed, and then it is cleared.
	 */
	public static void runReferenceCleanup()
	{
		System.gc();
		
		while (true)
		{
			Reference ref = phantomQueue.poll();
			
			if (ref == null)
				break;
			
			Cleanup cleanup = (Cleanup)cleanups.remove(ref);
			cleanup.perform();
			
			ref.clear();
		}
	}
	
	/**
	 * The cleanup is held strongly in the map, so it must not refer to the referent, or the
	 * referent never becomes collectable.
	 */
	public static void registerCleanup(Object reference, Cleanup cleanup)
	{
		PhantomReference ref = new PhantomReference(reference, phantomQueue);
		cleanups.put(ref, cleanup);
	}
	
	/**
	 * Example: with 8 tasks pending, the ninth makes both arrays 16 long. The pending tasks are
	 * copied over, and the spare array starts empty because it holds nothing between drains.
	 */
	public static void queueTask(Task task)
	{
		synchronized (taskLock)
		{
			if (pendingTasks.length == pendingCount)
			{
				Task[] newArray = new Task[pendingCount * 2];
				copyObjects(pendingTasks, 0, newArray, 0, pendingCount);
				pendingTasks = newArray;
				spareTasks = new Task[pendingCount * 2];
			}
			
			pendingTasks[pendingCount++] = task;
		}
	}
	
	/**
	 * The unlocked check skips the lock when nothing is queued. Tasks run outside the lock, so a
	 * task may call queueTask; such tasks wait for the next call.
	 */
	static void runQueuedTasks()
	{
		if (pendingCount == 0)
			return;
		
		int count;
		Task[] array;
		
		synchronized (taskLock)
		{
			count = pendingCount;
			array = spareTasks;
			copyObjects(pendingTasks, 0, array, 0, count);
			
			for (int i = 0; i < count; i++)
				pendingTasks[i] = null;
			
			pendingCount = 0;
		}
		
		for (int i = 0; i < count; i++)
		{
			array[i].run();
			// Clearing each slot as the task finishes drops the reference, so the spare array
			// keeps no tasks alive.
			array[i] = null;
		}
	}
	
	public static boolean isNetworkConnected()
	{
		// Reports false when the network-state permission was missing at init.
		if (connectivityManager == null)
			return false;
		
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		if (networkInfo == null)
			return false;
		
		return networkInfo.isConnected();
	}
	
	public static void openUrl(String url)
	{
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		// Throws ActivityNotFoundException when no installed app handles the URL.
		activity.startActivity(intent);
	}
	
	public static net.brinevio.totemo.board.HttpExchange createAdapter(net.brinevio.totemo.board.HttpRequest request, net.brinevio.totemo.board.HttpResponse response)
	{
		return new AndroidHttpExchange(request, response);
	}
	
	/**
	 * Opens a text dialog on the UI thread: title, optional message, the text it starts with and
	 * the longest text allowed. Its listeners get event 0 with the entered text.
	 */
	public static TextInput openTextInput(String title, String message, String text, int maxLength)
	{
		// Returns at once and shows the dialog later on the UI thread, so listeners can be
		// attached to the returned object before it appears.
		final TextInput input = new TextInput(title, message, text, maxLength);
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				input.show(activity);
			}
		});
		return input;
	}
	
	public static WebDialog createWebDialog(WebDialogOptions options)
	{
		AndroidWebDialog dialog = new AndroidWebDialog(options);
		dialog.launch();
		return dialog;
	}
	
	public static void updateCookie(String url)
	{
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		
		// A url clears that site's cookies by expiring each one; null clears them all.
		if (url != null)
		{
			String cookies = cookieManager.getCookie(url);
			
			if (cookies != null)
				for (String cookie : cookies.split(";"))
					cookieManager.setCookie(url, cookie.split("=")[0].trim() + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
		}
		else
			cookieManager.removeAllCookie();
	}
	
	public static net.brinevio.totemo.board.ActivityResultListener openForResult(String url)
	{
		return new ResultHub(url);
	}
	
	public static String getPublicKey()
	{
		// The key string is assembled once and cached.
		if (publicKey != null)
			return publicKey;
		
		StringBuilder builder = new StringBuilder();
		builder.append('M').append("IIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhYJSmTH7bHYKd9tRFj409VG").append('/').append("FtmzCMUyrRyhQAjzWEo7cBbMlX3xr24vz6/KemsehZp8Ywr09Afd6H5NwCOdAQxKcl81FR2lCiT1kId4HX53KECjPjv4DnjLKAJUgxADXRc0xAkloFhj/").append('u').append("c8XezXeioejMd61oaEXD7IBDeaPD63uyNV9Kl8qTZixsWDD3gCVAedpbYmOcqLt/novlP1Q3K6OL/N3uvmLwjxnR7oqBA9WEAYBPl2VhVbrwPz8xm81ikV").append('V').append("e9cmyE2NScTwciF+aO7l58fU6qjoE9sGUIO+b9UCcKUJX4jLw7gABD9Y9ChXxdgvcLbV5a6qq0h9UEyqwIDAQAB");
		publicKey = builder.toString();
		return publicKey;
	}
	
	public static Game getHandler()
	{
		return null;
	}
	
	public static byte[] md5(byte[] buf, int offset, int length)
	{
		
		// One MessageDigest is created lazily and reused; digest() resets it for the next call.
		// Returns null when the MD5 algorithm is unavailable.
		if (md5Digest == null)
		{
			try
			{
				md5Digest = MessageDigest.getInstance("MD5");
			}
			catch (Exception e2)
			{
				return null;
			}
		}
		
		MessageDigest digest = md5Digest;
		digest.update(buf, 0, length);
		return digest.digest();
	}
	
	/**
	 * Returns null on any failure; the buffer size comes from the stream's available().
	 */
	public static DataReader loadAsset(String fileName)
	{
		DataReader resource = null;
		
		try
		{
			InputStream stream = assets.open(fileName, AssetManager.ACCESS_STREAMING);
			int length = stream.available();
			byte[] bytes = new byte[length];
			readFully(stream, bytes, length);
			stream.close();
			resource = new DataReader(bytes, 0, length);
		}
		catch (Exception e)
		{
		}
		
		return resource;
	}
	
	private static AssetFileDescriptor openAssetFd(String fileName)
	{
		AssetFileDescriptor afd = null;
		
		try
		{
			afd = assets.openFd(fileName);
		}
		catch (Exception e)
		{
			afd = null;
		}
		
		return afd;
	}
	
	/**
	 * read may return fewer bytes than asked, so it loops until length is met or the stream ends.
	 * It returns the number of bytes actually read.
	 */
	private static int readFully(InputStream stream, byte[] buffer, int length) throws IOException
	{
		int offset = 0;
		
		while (length > 0)
		{
			int count = stream.read(buffer, offset, length);
			
			if (count == -1)
				break;
			
			length -= count;
			offset += count;
		}
		
		return offset;
	}
	
	/**
	 * The file is named by the decimal id in the app's private files directory, for example id 7
	 * is "7". Returns null when the file is missing or the read throws.
	 */
	public static byte[] loadFile(int id)
	{
		byte[] bytes = null;
		String name = String.valueOf(id);
		
		try
		{
			File f = activity.getFileStreamPath(name);
			
			if (f.exists())
			{
				synchronized (fileLock)
				{
					FileInputStream stream = activity.openFileInput(name);
					int length = (int)f.length();
					byte[] buffer = new byte[length];
					readFully(stream, buffer, length);
					stream.close();
					bytes = buffer;
				}
			}
		}
		catch (Exception e)
		{
		}
		
		return bytes;
	}
	
	/**
	 * Writes "7.tmp" for id 7 and then renames it over "7". A failed write returns early and
	 * leaves the old file intact. If the rename fails, the target is deleted and the rename tried
	 * again.
	 */
	public static void saveFile(int id, byte[] buffer, int offset, int length)
	{
		String name = String.valueOf(id);
		String nameTmp = name + ".tmp";
		boolean success = writeFile(nameTmp, buffer, offset, length);
		
		if (!success)
			return;
		
		File f = activity.getFileStreamPath(name);
		File ft = activity.getFileStreamPath(nameTmp);
		
		synchronized (fileLock)
		{
			if (!ft.renameTo(f))
			{
				f.delete();
				ft.renameTo(f);
			}
		}
	}
	
	/**
	 * Mode 0 is private and truncates an existing file. Returns false if opening or writing
	 * throws.
	 */
	private static boolean writeFile(String name, byte[] buffer, int offset, int length)
	{
		FileOutputStream stream = null;
		boolean success = true;
		
		try
		{
			stream = activity.openFileOutput(name, 0);
			stream.write(buffer, offset, length);
			stream.close();
		}
		catch (Exception e)
		{
			success = false;
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Format: a signed 16-bit count, then that many modified-UTF-8 key and value pairs. A
	 * truncated file keeps the pairs read before the error.
	 */
	private static void readSettings(Context context, HashMap settings)
	{
		FileInputStream stream = null;
		
		try
		{
			stream = context.openFileInput("settings");
			DataInputStream dataInput = new DataInputStream(stream);
			int count = dataInput.readShort();
			
			for (int i = 0; i < count; i++)
			{
				String key = dataInput.readUTF();
				String value = dataInput.readUTF();
				settings.put(key, value);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Writes the format readSettings expects. The count goes out as 16 bits, so it matches the
	 * pairs only up to 32767 entries.
	 */
	private static void writeSettings(Context context, HashMap settings)
	{
		FileOutputStream stream = null;
		
		try
		{
			stream = context.openFileOutput("settings", 0);
			DataOutputStream dataOutput = new DataOutputStream(stream);
			dataOutput.writeShort(settings.size());
			Set keys = settings.keySet();
			Iterator iter = keys.iterator();
			
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				String value = (String)settings.get(key);
				dataOutput.writeUTF(key);
				dataOutput.writeUTF(value);
			}
			
			dataOutput.flush();
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * Type 0 makes an effect and 1 a stream; any other type returns null. openFd works only on
	 * uncompressed assets, so a compressed one is logged as missing.
	 */
	public static Sound loadSound(int type, String name)
	{
		Sound sound = null;
		AssetFileDescriptor afd = null;
		
		afd = openAssetFd(name);
		
		if (afd == null)
			Platform.logInfo("missing sound: " + name);
		else
		{
			if (type == 0)
				sound = new SoundEffect(afd);
			else if (type == 1)
				sound = new SoundStream(afd);
		}
		
		return sound;
	}
	
	/**
	 * Type 0 is the music volume and 1 the sound volume, as OptionsScreen and TotemoGame use them.
	 * Unknown types report 100.
	 */
	public static int getVolume(int type)
	{
		switch (type)
		{
			case 0:
			return musicVolume;
			
			case 1:
			return soundVolume;
		}
		
		return 100;
	}
	
	public static void setVolume(int type, int volume)
	{
		switch (type)
		{
			case 1:
			// A new sound volume is pushed to the effect manager at once, while music volume is
			// only stored. Unknown types are ignored.
			soundVolume = volume;
			
			if (SoundEffect.manager != null)
				SoundEffect.manager.updateVolume();
			
			break;
			
			case 0:
			musicVolume = volume;
			break;
		}
	}
	
	public static SoundManager getSoundManager()
	{
		return soundManager;
	}
	
	public static int getCanvasWidth()
	{
		return PlatformCanvas.width;
	}
	
	public static int getCanvasHeight()
	{
		return PlatformCanvas.height;
	}
	
	/**
	 * The decode options are made once and shared. Returns null if the asset is missing or cannot
	 * be decoded.
	 */
	static Bitmap decodeBitmap(String fileName)
	{
		Bitmap bitmap = null;
		InputStream stream = null;
		
		try
		{
			stream = assets.open(fileName, AssetManager.ACCESS_STREAMING);
			
			if (decodeOptions == null)
				decodeOptions = SDK.instance.newBitmapOptions();
			
			bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * openFd gives the asset's byte offset and length inside the APK, so the asset must be stored
	 * uncompressed. The loader then reads those bytes straight from the APK file.
	 */
	public static Image loadImage(String fileName)
	{
		Image image = null;
		int packSize, packOffset;
		
		try
		{
			AssetFileDescriptor afd = assets.openFd(fileName);
			
			packSize = (int)afd.getLength();
			packOffset = (int)afd.getStartOffset();
			
			afd.close();
		}
		catch (Exception e)
		{
			Platform.logInfo("missing image: " + fileName);
			return image;
		}
		
		// the asset is read directly from the APK at its stored offset
		if (imageLoader.decodeFile(apkPath, packOffset, packSize) == null)
			Platform.logInfo("cannot decode image: " + fileName);
		else
			image = createTexture(imageLoader);
		
		return image;
	}
	
	public static Image loadImageBytes(byte[] bytes, int offset, int length)
	{
		// Returns null when the loader can't decode the bytes.
		return imageLoader.decodeBytes(bytes, offset, length) == null ? null : createTexture(imageLoader);
	}
	
	/**
	 * The shared Graphics for untextured drawing.
	 */
	public static Graphics getGraphics()
	{
		return Graphics.instance;
	}
	
	/**
	 * The texture is allocated at the sizes nextPow2 returns, and the upload covers one more
	 * column and row than the image, capped at those sizes. The image region keeps the source
	 * size, so only srcWidth by srcHeight is drawn.
	 */
	private static Image createTexture(ImageLoader loader)
	{
		int srcWidth = loader.width;
		int srcHeight = loader.height;
		int format = loader.format;
		ByteBuffer bytes = loader.data;
		
		int pow2width = net.brinevio.totemo.board.MathUtils.nextPow2(srcWidth);
		int pow2height = net.brinevio.totemo.board.MathUtils.nextPow2(srcHeight);
		int uploadWidth = Math.min(srcWidth + 1, pow2width);
		int uploadHeight = Math.min(srcHeight + 1, pow2height);
		
		format = formatMap[format];
		int pixelFormat = GlRenderer.glFormats[format];
		Texture texture = GlRenderer.newTexture(pow2width, pow2height, format);
		texture.bind();
		
		GLES11.glTexSubImage2D(GLES11.GL_TEXTURE_2D, 0, 0, 0, uploadWidth, uploadHeight, pixelFormat, GLES11.GL_UNSIGNED_BYTE, bytes);
		Texture.unbind();
		// The loader is released only after glTexSubImage2D, which reads its buffer.
		loader.release();
		
		Image image = new Image();
		image.setRegion(0, 0, srcWidth, srcHeight, texture);
		return image;
	}
	
	public static void logInfo(String message)
	{
		Log.i("GameLog", message);
	}
	
	/**
	 * Throws Error rather than Exception, so the catch (Exception) blocks in this class don't
	 * swallow it.
	 */
	public static void fail(String message)
	{
		throw new Error(message);
	}
}
