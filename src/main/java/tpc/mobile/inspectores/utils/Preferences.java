/*
 * Static accessors over one private SharedPreferences file. It holds the user and password, the
 * starting-cache flag that ParkingService sets around a full ticket load, and the font size step.
 * Every setter uses commit, which writes synchronously, so the value is saved when the call
 * returns.
 */
package tpc.mobile.inspectores.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, in a file apart from the one that settings.xml persists by itself.
 */
public class Preferences {

	private static final String FILE = "inspectores_preferences";
	private static final String USER = "user";
	private static final String PASSWORD = "password";
	private static final String STARTING_CACHE = "starting_cache";
	private static final String FONT_SIZE = "font_size";

	/** Pixels that each step of the font size adds to Home's texts and to the other screens'. */
	private static final int HOME_FONT_STEP = 3;
	private static final int OTHERS_FONT_STEP = 2;

	private static SharedPreferences get(Context ctx) {
		return ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getUser(Context ctx) {
		// null when no user has been saved or after setUser(null).
		return get(ctx).getString(USER, null);
	}

	/**
	 * null clears the user.
	 */
	public static void setUser(Context ctx, String user) {
		get(ctx).edit().putString(USER, user).commit();
	}

	public static String getPassword(Context ctx) {
		return get(ctx).getString(PASSWORD, null);
	}

	/**
	 * null clears the password.
	 */
	public static void setPassword(Context ctx, String password) {
		get(ctx).edit().putString(PASSWORD, password).commit();
	}

	/**
	 * True while the day's tickets are being loaded into the cache.
	 */
	public static boolean isStartingCache(Context ctx) {
		// Defaults to false, so a fresh install reports no load running.
		return get(ctx).getBoolean(STARTING_CACHE, false);
	}

	public static void setStartingCache(Context ctx, boolean starting) {
		get(ctx).edit().putBoolean(STARTING_CACHE, starting).commit();
	}

	/**
	 * The chosen size, 0 to 9.
	 */
	public static void setFontSize(Context ctx, int size) {
		get(ctx).edit().putInt(FONT_SIZE, size).commit();
	}

	/**
	 * Example: a saved size of 4 adds 12 pixels on Home and 8 on the other screens. With nothing
	 * saved, both are 0.
	 */
	public static int getHomeFontSize(Context ctx) {
		return get(ctx).getInt(FONT_SIZE, 0) * HOME_FONT_STEP;
	}

	public static int getOthersFontSize(Context ctx) {
		return get(ctx).getInt(FONT_SIZE, 0) * OTHERS_FONT_STEP;
	}
}
