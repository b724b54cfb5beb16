/*
 * Callback for an asynchronous call: onSuccess gets the result, and a failure arrives either with
 * a title, description and cause or with an error code and message.
 */
package tpc.mobile.inspectores.services.core;

public abstract class AsyncCallback<R extends Result> {

	public abstract void onSuccess(R result);
	public abstract void onFailure(String title, String description, Throwable throwable);
	public abstract void onFailure(int errorCode, String errorMsg);
	
}
