/*
 * The dialog is built in the constructor and shown before the work starts. It receives percentages
 * while the body streams into the public downloads folder and is dismissed at the end. On success
 * the file's absolute path goes to setResult. Any IOException, including a non-200 answer, is
 * logged and its message goes to onError. FileUtils.openApkFile later opens the file by the same
 * name.
 */
package tpc.mobile.inspectores.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into the downloads folder under the given file name, with a progress dialog.
 * Parameters: url, file name. The result is the saved file's path.
 */
public class DownloadFileTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "DownloadFileTask";

	public interface OnDownloadListener {
		void setResult(String result);

		void onError(String errorMsg);
	}

	private final ProgressDialog dialog;
	private OnDownloadListener listener;
	/**
	 * Set on the background thread when the download fails and read in onPostExecute, which
	 * AsyncTask runs afterwards.
	 */
	private String errorMsg;

	public DownloadFileTask(Context ctx, String title, String msg) {
		dialog = new ProgressDialog(ctx);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the user can't close it while the download runs.
		dialog.setCancelable(false);
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// FileOutputStream replaces any existing file of that name.
		File file = new File(dir, params[1]);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			try {
				// Any status other than 200 fails the download through the catch below.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				// -1 when the server sends no length. The bar then stays at 0 while the file still
				// downloads.
				int length = connection.getContentLength();
				dir.mkdirs();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int total = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						total += read;
						if (length > 0) {
							// Percent done. For example, 4096 bytes read of 8192 gives 50.
							publishProgress(total * 100 / length);
						}
					}
				} finally {
					// Both streams are closed even when a read or write throws.
					out.close();
					in.close();
				}
			} finally {
				// Runs on every path, including after a non-200 status.
				connection.disconnect();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "Download of " + params[0] + " failed", e);
			// getMessage can be null, and onError then receives null.
			errorMsg = e.getMessage();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// Dismissed in both outcomes, before the listener runs.
		dialog.dismiss();
		if (listener == null) {
			return;
		}
		if (result == null) {
			listener.onError(errorMsg);
		} else {
			listener.setResult(result);
		}
	}
}
