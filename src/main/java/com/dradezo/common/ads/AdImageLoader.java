/*
 * Manages the images and rotation of promotion ads of four kinds: icon, full-screen, banner and
 * native. initAdLists must run first: it creates the texture cache and restores each list from the
 * settings, copying bundled images from assets. Later, the network config feeds the same list
 * loaders, which download changed or missing images on background threads and record each image's
 * version in the settings. Textures come from a path-keyed cache, and the getNext methods filter
 * and sort ads by stored show counts. The instance methods read screen and action-bar metrics from
 * an Android Context.
 */
package com.dradezo.common.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.res.ConfigurationHelper;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.facebook.R;
import com.dradezo.common.AppConfig;
import com.dradezo.common.MarbleGame;
import com.dradezo.common.Point;
import com.dradezo.common.Utils;
import com.dradezo.common.manager.TextureManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AdImageLoader {
	private Context context;
	/**
	 * Each entry is the name field of one config line, in config order. The list loaders replace
	 * these arrays whole, and the ordering methods index into them.
	 */
	public static String[] iconAdList;
	public static String[] fullAdList;
	public static String[] bannerAdList;
	public static String[] nativeAdList;
	/**
	 * Ad images are keyed by absolute file path and assets by resource name. initAdLists replaces
	 * the whole map, so isAdCached and the texture loads depend on that call having run.
	 */
	public static HashMap<String, TextureRegion> textureCache;

	/**
	 * All ad images share one hidden folder under the local storage path.
	 */
	public static String getAdPath(String ad, AdType type) {
		String folder = Gdx.files.getLocalStoragePath() + "/.examplegamedata/";
		return folder + getAdFileName(ad, type);
	}

	/**
	 * Dots become underscores and a suffix marks the type. For "a.b", a banner is a_b_banner.jpg
	 * and native is a_b_native.jpg. A full ad is a_b_full_, then AppConfig.fx, then .jpg, and any
	 * other type is a_b.png. A null ad gives an empty name.
	 */
	public static String getAdFileName(String ad, AdType type) {
		if (ad == null) {
			return "";
		} else if (type == AdType.bannerAd) {
			return ad.replace(".", "_") + "_banner.jpg";
		} else if (type == AdType.nativeAd) {
			return ad.replace(".", "_") + "_native.jpg";
		} else if (type == AdType.fullAd) {
			return ad.replace(".", "_") + "_full_" + AppConfig.fx + ".jpg";
		} else {
			return ad.replace(".", "_") + ".png";
		}
	}

	/**
	 * An image already turned into a texture counts as cached even if its file is gone. Otherwise
	 * the file must exist and be non-empty, so a zero-length file counts as missing.
	 */
	public static boolean isAdCached(String ad, AdType type) {
		String localFile = getAdPath(ad, type);
		if (textureCache.containsKey(localFile)) {
			return true;
		}

		File file = new File(localFile);
		return file.exists() && file.length() > 0;
	}

	/**
	 * Returns at once and the fetch runs on a new thread. The version is stored under key only
	 * after the file is fully written, so a failed download keeps the old version and the image is
	 * fetched again on the next load.
	 */
	public static void downloadAd(final String adImg, final String key, final int value, final AdType type) {
		final String localFile = getAdPath(adImg, type);

		final File file = new File(localFile);
		if (file.exists()) {
			// Deleting on the calling thread makes isAdCached report the ad as missing until the
			// new file lands.
			file.delete();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "";
				HttpURLConnection connection = null;

				try {
					url = "https://api.adhost.example/api/cps/" + getAdFileName(adImg, type);
					if (Utils.isIOS()) {
						url = url.replace("http://", "https://");
						url = url.replace("adpics", "adiospics");
					}

					connection = (HttpURLConnection) new URL(url).openConnection();
					// Ten-second limits on connecting and on each read keep a stalled server from
					// holding the thread indefinitely.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					int result = connection.getResponseCode();
					if (result == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = connection.getInputStream();
						// This is -1 when the server sends no length. A file size never equals -1,
						// so the check below then always writes.
						long length = connection.getContentLength();
						Preferences pref = MarbleGame.instance.getSettings();

						File file = new File(localFile);
						if (!file.exists() || file.length() != length) {
							File dirs = file.getParentFile();
							if (!dirs.exists()) {
								dirs.mkdirs();
							}

							file.createNewFile();
							FileOutputStream outputStream = new FileOutputStream(localFile);
							try {
								// The whole body is buffered in memory before anything is written.
								byte[] buffer = readStream(inputStream);
								outputStream.write(buffer);
								outputStream.flush();
								outputStream.close();

								// The config loader and the other downloads write the same settings.
								synchronized (pref) {
									pref.putInteger(key, value);
									pref.flush();
								}

								logInfo("AdImageLoader", "save okay " + localFile + " len:" + length);
							} catch (Exception ex) {
								// Removes the partial file so it is not taken for a cached image.
								file.delete();
								logError("AdImageLoader", "save fail " + localFile, ex);
							} finally {
								outputStream.close();
							}
						}
					} else {
						logInfo("AdImageLoader", "down fail " + url + " " + result);
					}
				} catch (Exception ex) {
					// Any exception, timeouts included, removes the file and leaves the ad
					// uncached.
					file.delete();
					logError("AdImageLoader", "down fail " + url + ex.getMessage(), ex);
				} finally {
					try {
						if (connection != null && connection.getInputStream() != null)
							connection.getInputStream().close();
					} catch (Exception ex2) {
					}
				}
			}
		}).start();
	}

	/**
	 * Reads 1 KB chunks until end of stream and returns all bytes read.
	 */
	private static byte[] readStream(InputStream input) throws Exception {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		int len = 0;
		while ((len = input.read(buffer)) != -1) {
			byteStream.write(buffer, 0, len);
		}

		byteStream.close();
		return byteStream.toByteArray();
	}

	/**
	 * A missing file returns null without caching, so a later call tries again. Any error,
	 * including a failed texture creation, also gives null.
	 */
	public static TextureRegion loadAssetTexture(String res) {
		TextureRegion texture = null;

		try {
			if (textureCache.containsKey(res)) {
				texture = textureCache.get(res);
			} else {
				FileHandle file = TextureManager.resolveFile(res);
				if (file.exists()) {
					texture = new TextureRegion(new Texture(TextureManager.resolveFile(res)));
					textureCache.put(res, texture);
				}
			}
		} catch (Throwable ex) {
			logError("AdImageLoader", "getTextureFromAsset error " + res, ex);
			texture = null;
		}
		return texture;
	}

	/**
	 * The cache key is the same absolute path that isAdCached checks. Once loaded, the texture
	 * stays in use even after a download deletes its file.
	 */
	public static TextureRegion loadIconAdTexture(String res) {
		TextureRegion texture = null;
		try {
			String localFile = getAdPath(res, AdType.iconAd);

			if (textureCache.containsKey(localFile)) {
				texture = textureCache.get(localFile);
			} else {
				FileHandle file = Gdx.files.absolute(localFile);
				if (file.exists()) {
					texture = new TextureRegion(new Texture(Gdx.files.absolute(localFile)));
					textureCache.put(localFile, texture);
				}
			}
		} catch (Throwable ex) {
			logError("AdImageLoader", "getAdImageFromLocal error " + res, ex);
			texture = null;
		}
		return texture;
	}

	/**
	 * The full-ad file name includes AppConfig.fx, so each fx value has its own file and cache
	 * entry.
	 */
	public static TextureRegion loadFullAdTexture(String res) {
		TextureRegion texture = null;
		try {
			String localFile = getAdPath(res, AdType.fullAd);

			if (textureCache.containsKey(localFile)) {
				texture = textureCache.get(localFile);
			} else {
				FileHandle file = Gdx.files.absolute(localFile);
				if (file.exists()) {
					texture = new TextureRegion(new Texture(Gdx.files.absolute(localFile)));
					textureCache.put(localFile, texture);
				}
			}
		} catch (Throwable ex) {
			logError("AdImageLoader", "getFullAdImageFromLocal error " + res, ex);
			texture = null;
		}
		return texture;
	}

	/**
	 * Seeds the local folder from images bundled under adimages/ in assets. If the local file
	 * already has the asset's length, both the copy and the version write are skipped. A missing
	 * asset leaves the ad uncached until a download.
	 */
	public static void copyAdFromAssets(String adImg, String key, int value, AdType type) {
		Preferences pref = MarbleGame.instance.getSettings();

		try {
			FileHandle f = TextureManager.resolveFile("adimages/" + getAdFileName(adImg, type));
			if (f.exists()) {
				File file = new File(getAdPath(adImg, type));
				if (file.exists() && file.length() == f.length()) {
					logInfo("AdImageLoader", "copyed " + adImg + " " + type);
				} else {
					File dirs = file.getParentFile();
					if (!dirs.exists()) {
						dirs.mkdirs();
					}

					file.createNewFile();
					f.copyTo(new FileHandle(file));

					pref.putInteger(key, value);
					pref.flush();
				}
			}
		} catch (Exception ex) {
			logError("AdImageLoader", "copyAdImg error " + adImg + " " + type, ex);
		}
	}

	public static AdImageLoader create(Context context) {
		return new AdImageLoader(context);
	}

	private AdImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Example: a 411x731 dp screen with smallest width 411 fails the first test and w >= 500,
	 * passes w >= 360 and gets 3. A 540 dp wide screen gets 4, and anything wider than 600 dp gets
	 * 5.
	 */
	public int getScreenSizeClass() {
		final Resources res = this.context.getResources();
		final int w = ConfigurationHelper.getScreenWidthDp(res);
		final int h = ConfigurationHelper.getScreenHeightDp(res);
		final int size;
		// 2 to 5, larger for bigger screens (sizes in dp)
		if (ConfigurationHelper.getSmallestScreenWidthDp(res) > 600 || //
				w > 600 || //
				(w > 960 && h > 720) || //
				(w > 720 && h > 960)) {
			size = 5;
		} else if (w >= 500 || //
				(w > 640 && h > 480) || //
				(w > 480 && h > 640)) {
			size = 4;
		} else if (w >= 360) {
			size = 3;
		} else {
			size = 2;
		}
		return size;
	}

	/**
	 * From KitKat on this is always true. Before that it is true only when the device lacks a
	 * hardware menu key.
	 */
	public boolean needsOverflowMenu() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return true;
		}

		ViewConfiguration config = ViewConfiguration.get(this.context);
		return !ViewConfigurationCompat.hasPermanentMenuKey(config);
	}

	public int getHalfScreenWidth() {
		final Resources res = this.context.getResources();
		final DisplayMetrics metrics = res.getDisplayMetrics();
		// Integer division, so 1081 pixels gives 540.
		int s = metrics.widthPixels / 2;
		return s;
	}

	public boolean isActionBarEmbedTabs() {
		boolean flag = this.context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
		return flag;
	}

	/**
	 * Reads the ActionBar height from the theme with actionModeBackground as the default style
	 * attribute, and 0 when it is unset. Without embedded tabs the height is capped at a fixed
	 * dimension. The TypedArray is recycled after the last read, as the platform requires.
	 */
	public int getActionModeHeight() {

		TypedArray a = this.context.obtainStyledAttributes(null, R.styleable.ActionBar,
				R.attr.actionModeBackground, 0);

		int h = a.getLayoutDimension(R.styleable.ActionBar_height, 0);

		Resources res = this.context.getResources();
		if (!isActionBarEmbedTabs()) {
			h = Math.min(h, res.getDimensionPixelSize(R.dimen.abc_action_bar_subtitle_top_margin_material));
		}
		a.recycle();
		return h;
	}

	public boolean isLegacyTarget() {
		final ApplicationInfo info = this.context.getApplicationInfo();
		// True when the app targets an SDK level below Ice Cream Sandwich.
		boolean flag = info.targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		return flag;
	}

	public int getActionButtonMinHeight() {
		Resources resources = this.context.getResources();
		int h = resources.getDimensionPixelSize(R.dimen.abc_action_button_min_height_material);

		return h;
	}

	/**
	 * Only iOS builds read a per-ad setting under the ad name plus _iosappid. Other platforms get
	 * an empty string.
	 */
	public static String getIosAppId(String ad) {
		if (Gdx.app.getType() == ApplicationType.iOS) {
			Preferences pref = MarbleGame.instance.getSettings();
			return pref.getString(ad + "_iosappid", "xxxxxxx");
		}
		return "";
	}

	public static void logInfo(String tag, String info) {
		if (AppConfig.debug & false) {
			Gdx.app.log(tag, info);
		}
	}

	public static void logError(String tag, String info, Throwable ex) {
		if (AppConfig.debug & false) {
			Gdx.app.error(tag, info, ex);
		}
	}

	/**
	 * Returns immediately; the loader thread updates settings and lists later.
	 */
	public static void startConfigLoad() {
		// load ad config from network
		new AdConfigLoader().start();
	}

	/**
	 * Creates textureCache and drops any earlier textures, so it must run before any cache lookup.
	 * Each type uses the list saved by the previous load. With none saved, non-iOS builds fall
	 * back to the bundled AdConfig list, while iOS gets an empty string and skips that type. Saved
	 * lists use # for line breaks, which is reversed here. Parsing runs with fromNet false, so
	 * images are copied from assets, not downloaded.
	 */
	public static void initAdLists() {

		textureCache = new HashMap<String, TextureRegion>();

		Preferences pref = MarbleGame.instance.getSettings();
		String adList = AdConfig.pluginListV2;
		adList = pref.getString("iconAdListNew", Gdx.app.getType() == ApplicationType.iOS ? "" : adList);
		if (adList != null && adList.length() > 0) {
			iconAdList = loadIconAdList(adList.replace("#", "\n"), false);
		}

		adList = AdConfig.pluginListV2Backup;
		adList = pref.getString("fullAdListNew", Gdx.app.getType() == ApplicationType.iOS ? "" : adList);
		if (adList != null && adList.length() > 0) {
			fullAdList = loadFullAdList(adList.replace("#", "\n"), false);
		}

		adList = AdConfig.pluginListV1;
		adList = pref.getString("bannerAdListNew", Gdx.app.getType() == ApplicationType.iOS ? "" : adList);
		if (adList != null && adList.length() > 0) {
			bannerAdList = loadBannerAdList(adList.replace("#", "\n"), false);
		}

		adList = AdConfig.pluginListV1Backup;
		adList = pref.getString("nativeAdListNew", Gdx.app.getType() == ApplicationType.iOS ? "" : adList);
		if (adList != null && adList.length() > 0) {
			nativeAdList = loadNativeAdList(adList.replace("#", "\n"), false);
		}
	}

	/**
	 * Expects one name:version entry per line. The list is saved first, with # for line breaks, so
	 * the next start restores it even if parsing fails. From the network, an image downloads when
	 * its version beats the stored _iver value or it is not cached. For example, x:3 with stored 2
	 * downloads, but stored 3 with a cached file does not. Any exception returns null.
	 */
	static String[] loadIconAdList(String list, boolean fromNet) {
		String[] result = null;

		try {
			Preferences pref = MarbleGame.instance.getSettings();
			pref.putString("iconAdListNew", list.replace("\n", "#"));
			pref.flush();

			String[] lines = Utils.split(list, "\n");

			result = new String[lines.length];

			int[] versions = new int[lines.length];
			int[] oldVersions = new int[lines.length];

			for (int i = 0; i < lines.length; i++) {
				String[] row = Utils.split(lines[i], ":");

				result[i] = row[0];
				oldVersions[i] = pref.getInteger(row[0] + "_iver", 0);
				versions[i] = Utils.parseInt(row[1], 0);

				logInfo("AdLoader - loadIconAd - " + (fromNet ? "Net" : "Local"), "loadIconAd:" + row[0] + " " + row[1]);

			}

			// Downloads or copies start only after every line has parsed, so one bad line stops
			// them all for this list.
			if (fromNet) {
				for (int i = 0; i < lines.length; i++) {
					if (versions[i] > oldVersions[i] || !isAdCached(result[i], AdType.iconAd)) {
						downloadAd(result[i], result[i] + "_iver", versions[i], AdType.iconAd);
					}
				}
			} else {
				for (int i = 0; i < lines.length; i++) {
					copyAdFromAssets(result[i], result[i] + "_iver", versions[i], AdType.iconAd);
				}
			}

		} catch (Exception ex) {
			logError("AdLoader-loadIconAd", "loadIconAd Fail", ex);
			result = null;
		}

		return result;
	}

	/**
	 * Same flow as loadIconAdList, with the _fver key and full-ad file names.
	 */
	static String[] loadFullAdList(String list, boolean fromNet) {
		String[] result = null;

		try {
			Preferences pref = MarbleGame.instance.getSettings();
			pref.putString("fullAdListNew", list.replace("\n", "#"));
			pref.flush();

			String[] lines = Utils.split(list, "\n");

			result = new String[lines.length];

			int[] versions = new int[lines.length];
			int[] oldVersions = new int[lines.length];

			for (int i = 0; i < lines.length; i++) {
				String[] row = Utils.split(lines[i], ":");

				result[i] = row[0];
				oldVersions[i] = pref.getInteger(row[0] + "_fver", 0);
				versions[i] = Utils.parseInt(row[1], 0);

				logInfo("AdLoader - loadFullAd - " + (fromNet ? "Net" : "Local"), row[0] + " " + row[1]);

			}

			if (fromNet) {
				for (int i = 0; i < lines.length; i++) {
					if (versions[i] > oldVersions[i] || !isAdCached(result[i], AdType.fullAd)) {
						downloadAd(result[i], result[i] + "_fver", versions[i], AdType.fullAd);
					}
				}
			} else {
				for (int i = 0; i < lines.length; i++) {
					copyAdFromAssets(result[i], result[i] + "_fver", versions[i], AdType.fullAd);
				}
			}

		} catch (Exception ex) {
			logError("AdLoader", "loadFullAd Fail", ex);
			result = null;
		}

		return result;
	}

	/**
	 * Same flow as loadIconAdList, with the _bver key and banner file names.
	 */
	static String[] loadBannerAdList(String list, boolean fromNet) {
		String[] result = null;

		try {
			Preferences pref = MarbleGame.instance.getSettings();
			pref.putString("bannerAdListNew", list.replace("\n", "#"));
			pref.flush();

			String[] lines = Utils.split(list, "\n");

			result = new String[lines.length];

			int[] versions = new int[lines.length];
			int[] oldVersions = new int[lines.length];

			for (int i = 0; i < lines.length; i++) {
				String[] row = Utils.split(lines[i], ":");

				result[i] = row[0];
				oldVersions[i] = pref.getInteger(row[0] + "_bver", 0);
				versions[i] = Utils.parseInt(row[1], 0);

				logInfo("AdLoader - loadBannerAd - " + (fromNet ? "Net" : "Local"), row[0] + " " + row[1]);

			}

			if (fromNet) {
				for (int i = 0; i < lines.length; i++) {
					if (versions[i] > oldVersions[i] || !isAdCached(result[i], AdType.bannerAd)) {
						downloadAd(result[i], result[i] + "_bver", versions[i], AdType.bannerAd);
					}
				}
			} else {
				for (int i = 0; i < lines.length; i++) {
					copyAdFromAssets(result[i], result[i] + "_bver", versions[i], AdType.bannerAd);
				}
			}

		} catch (Exception ex) {
			logError("AdLoader", "loadBannerAd Fail", ex);
			result = null;
		}
		return result;
	}

	/**
	 * Same flow as loadIconAdList, with the _nver key and native file names.
	 */
	static String[] loadNativeAdList(String list, boolean fromNet) {
		String[] result = null;

		try {
			Preferences pref = MarbleGame.instance.getSettings();
			pref.putString("nativeAdListNew", list.replace("\n", "#"));
			pref.flush();

			String[] lines = Utils.split(list, "\n");

			result = new String[lines.length];

			int[] versions = new int[lines.length];
			int[] oldVersions = new int[lines.length];

			for (int i = 0; i < lines.length; i++) {
				String[] row = Utils.split(lines[i], ":");

				result[i] = row[0];
				oldVersions[i] = pref.getInteger(row[0] + "_nver", 0);
				versions[i] = Utils.parseInt(row[1], 0);

				logInfo("AdLoader - loadNativeAd - " + (fromNet ? "Net" : "Local"), row[0] + " " + row[1]);

			}

			if (fromNet) {
				for (int i = 0; i < lines.length; i++) {
					if (versions[i] > oldVersions[i] || !isAdCached(result[i], AdType.nativeAd)) {
						downloadAd(result[i], result[i] + "_nver", versions[i], AdType.nativeAd);
					}
				}
			} else {
				for (int i = 0; i < lines.length; i++) {
					copyAdFromAssets(result[i], result[i] + "_nver", versions[i], AdType.nativeAd);
				}
			}

		} catch (Exception ex) {
			logError("AdLoader", "loadNativeAd Fail", ex);
			result = null;
		}
		return result;
	}

	/**
	 * Pairs each icon ad's list position with its stored show count and leaves out installed apps
	 * and uncached ads. A null or empty list gives an empty array, never null. The result is
	 * sorted with PointYComparator unless the iconAdSort setting parses as false, and a missing
	 * setting means sorting.
	 */
	public static Array<Point> getIconAdOrder() {
		Array<Point> orderArr = null;
		Preferences pref = MarbleGame.instance.getSettings();
		Map<String, Boolean> removeMap = MarbleGame.instance.getHost().getInstalledApps();
		if (removeMap == null) {
			removeMap = new HashMap<String, Boolean>();
		}

		// The static field is read once, so a replacement by the config thread cannot mix two
		// lists within one call.
		String[] list = iconAdList;
		orderArr = new Array<Point>();
		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				int times = pref.getInteger(list[i] + "_showTimes_iconad", 0);
				if (removeMap.containsKey(list[i]) || !isAdCached(list[i], AdType.iconAd)) {
					continue;
				}
				orderArr.add(new Point(i, times));
			}
			String sVal = pref.getString("iconAdSort", "true");
			boolean needOrder = Utils.parseBoolean(sVal, true);
			if (orderArr.size > 0 && needOrder) {
				orderArr.sort(new PointYComparator());
			}
		}
		return orderArr;
	}

	/**
	 * Filters like getIconAdOrder, sorts with PointYComparatorB and returns the first entry's
	 * name, or an empty string when none remain. With updateStats, the chosen ad's count is stored
	 * as the value read plus one, e.g. 4 becomes 5.
	 */
	public static String getNextBannerAd(boolean updateStats) {
		String ad = "";
		Preferences pref = MarbleGame.instance.getSettings();
		Map<String, Boolean> removeMap = MarbleGame.instance.getHost().getInstalledApps();
		if (removeMap == null) {
			removeMap = new HashMap<String, Boolean>();
		}

		String[] list = bannerAdList;
		Array<Point> orderArr = new Array<Point>();
		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				int times = pref.getInteger(list[i] + "_showTimes_bannerad", 0);
				if (removeMap.containsKey(list[i]) || !isAdCached(list[i], AdType.bannerAd)) {
					continue;
				}
				orderArr.add(new Point(i, times));
			}

			if (orderArr.size > 0) {
				orderArr.sort(new PointYComparatorB());
				ad = list[orderArr.get(0).x];
				if (updateStats) {
					pref.putInteger(ad + "_showTimes_bannerad", orderArr.get(0).y + 1);
					pref.flush();
				}
			}
		}
		return ad;
	}

	/**
	 * Same selection over nativeAdList, with PointYComparatorC and the _showTimes_nativead
	 * counter.
	 */
	public static String getNextNativeAd(boolean updateStats) {
		String ad = "";
		Preferences pref = MarbleGame.instance.getSettings();
		Map<String, Boolean> removeMap = MarbleGame.instance.getHost().getInstalledApps();
		if (removeMap == null) {
			removeMap = new HashMap<String, Boolean>();
		}

		String[] list = nativeAdList;
		Array<Point> orderArr = new Array<Point>();
		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				int times = pref.getInteger(list[i] + "_showTimes_nativead", 0);
				if (removeMap.containsKey(list[i]) || !isAdCached(list[i], AdType.nativeAd)) {
					continue;
				}
				orderArr.add(new Point(i, times));
			}

			if (orderArr.size > 0) {
				orderArr.sort(new PointYComparatorC());
				ad = list[orderArr.get(0).x];
				if (updateStats) {
					pref.putInteger(ad + "_showTimes_nativead", orderArr.get(0).y + 1);
					pref.flush();
				}
			}
		}
		return ad;
	}

	/**
	 * Same selection over fullAdList, with PointYComparatorD and the _showTimes_fullad counter.
	 */
	public static String getNextFullAd(boolean updateStats) {
		String ad = "";
		Preferences pref = MarbleGame.instance.getSettings();
		Map<String, Boolean> removeMap = MarbleGame.instance.getHost().getInstalledApps();
		if (removeMap == null) {
			removeMap = new HashMap<String, Boolean>();
		}

		String[] list = fullAdList;
		Array<Point> orderArr = new Array<Point>();
		if (list != null && list.length > 0) {
			for (int i = 0; i < list.length; i++) {
				int times = pref.getInteger(list[i] + "_showTimes_fullad", 0);
				if (removeMap.containsKey(list[i]) || !isAdCached(list[i], AdType.fullAd)) {
					continue;
				}
				orderArr.add(new Point(i, times));
			}

			if (orderArr.size > 0) {
				orderArr.sort(new PointYComparatorD());
				ad = list[orderArr.get(0).x];
				if (updateStats) {
					pref.putInteger(ad + "_showTimes_fullad", orderArr.get(0).y + 1);
					pref.flush();
				}
			}
		}
		return ad;
	}

	/**
	 * Reports on a new thread under the type's name. Null or any other type sends nothing.
	 */
	public static void reportAdEvent(String ad, AdType type, String position) {
		if (type == AdType.iconAd) {
			startReport(ad, "iconAd", position);
		}
		if (type == AdType.fullAd) {
			startReport(ad, "fullAd", position);
		}
		if (type == AdType.bannerAd) {
			startReport(ad, "bannerAd", position);
		}
		if (type == AdType.nativeAd) {
			startReport(ad, "nativeAd", position);
		}
	}

	private static void startReport(String ad, String type, String position) {
		new AdStatsThread(ad, type, position).start();
	}

	/**
	 * Fire and forget: the request runs on its own thread.
	 */
	public static void sendPing(String url) {
		new UrlReportThread(url).start();
	}
}
