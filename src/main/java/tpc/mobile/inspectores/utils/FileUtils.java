/*
 * Rebuilds the downloads-folder path that DownloadFileTask wrote to. It then starts the package
 * installer on it through an ACTION_VIEW intent with the APK MIME type.
 */
package tpc.mobile.inspectores.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * Asks the package installer to open the APK that DownloadFileTask saved under that name.
	 */
	public static void openApkFile(Context ctx, String fileName) {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the activity start from a context that is not an activity, such as a
		// service or the application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
