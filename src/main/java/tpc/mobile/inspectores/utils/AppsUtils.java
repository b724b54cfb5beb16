/*
 * Static helpers over Android services: long toasts, a connectivity check, and the installed
 * versionCode that ParkingService compares with the server's.
 */
package tpc.mobile.inspectores.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class AppsUtils {

	public static void showToast(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}

	public static boolean isOffline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as offline.
		return info == null || !info.isConnected();
	}

	/**
	 * The app's versionCode, as the manifest gives it.
	 */
	public static int getVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// The app's own package is installed while it runs, so the checked exception is
			// wrapped as an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
