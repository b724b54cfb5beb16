/*
 * Subclasses implement doExecute. The AsyncTask lifecycle shows the optional dialog, runs
 * doExecute off the main thread, and sends the outcome to one of the three AsyncCallback methods.
 * A ServiceException is kept in a field and becomes a failure callback. Any other exception from
 * doExecute is not caught here. setCallback must be called before execute, or the outcome is
 * dropped.
 */
package tpc.mobile.inspectores.services.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs doExecute in the background and hands its result, or the ServiceException it threw, to the
 * callback on the main thread. With a text resource, a progress dialog shows it meanwhile.
 */
public abstract class Task<R extends Result> extends AsyncTask<Param, Void, R> {

	protected final Context context;
	/**
	 * 0 means no progress dialog is shown.
	 */
	private final int resId;
	private ProgressDialog dialog;
	private AsyncCallback<R> callback;
	/**
	 * Set in doInBackground and read in onPostExecute. AsyncTask runs those two in that order, so
	 * the value is visible when it is read.
	 */
	private ServiceException exception;

	public Task(Context context) {
		this(context, 0);
	}

	public Task(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}

	public void setCallback(AsyncCallback<R> callback) {
		this.callback = callback;
	}

	protected abstract R doExecute(Param... params) throws ServiceException;

	@Override
	protected void onPreExecute() {
		if (resId != 0) {
			// The dialog is indeterminate and the user can't cancel it.
			dialog = ProgressDialog.show(context, null, context.getString(resId), true);
		}
	}

	@Override
	protected R doInBackground(Param... params) {
		try {
			return doExecute(params);
		} catch (ServiceException e) {
			exception = e;
			// The exception field marks the failure. A doExecute that returns null without
			// throwing still counts as success.
			return null;
		}
	}

	@Override
	protected void onPostExecute(R result) {
		dismissDialog();
		if (callback == null) {
			// Without a callback, the outcome is dropped once the dialog is closed.
			return;
		}
		if (exception == null) {
			callback.onSuccess(result);
		} else if (exception.getDisplayTitle() == null) {
			// A status from the server: no title of our own, the server's errors as message.
			callback.onFailure(exception.getErrorCode(), exception.getDisplayMsg());
		} else {
			callback.onFailure(exception.getDisplayTitle(), exception.getDisplayMsg(), exception);
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled task only closes its dialog, and no callback runs.
		dismissDialog();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
