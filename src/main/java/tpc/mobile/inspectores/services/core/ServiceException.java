/*
 * Carries a user-facing title and message for a failed service call, plus an error code.
 * Exceptions built from string resources always have code -1. Service problems carry the code and
 * text the server returned and have no title. getMessage returns the display text, so anything
 * that reads the message sees the same string the user would.
 */
package tpc.mobile.inspectores.services.core;

import android.content.Context;

import java.io.IOException;

import tpc.mobile.inspectores.R;

public class ServiceException extends Exception {

	private static final long serialVersionUID = -6727734480634635340L;
	
	private String displayMsg;
	private String displayTitle;	
	private final int errorCode;
	
	/**
	 * Keeps the underlying cause; the factories use it for I/O and stream-state failures.
	 */
	private ServiceException(Context context, int title, int msg, Throwable t) {
		super(t);
		displayTitle = context.getString(title);
		displayMsg = context.getString(msg);
		errorCode = -1;
	}

	public ServiceException(Context context, int title, int msg) {
		super(context.getString(msg));
		displayTitle = context.getString(title);
		displayMsg = context.getString(msg);
		errorCode = -1;
	}

	/**
	 * Used for errors reported inside a parsed result; the title stays null, so the caller has to
	 * supply any title.
	 */
	public ServiceException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
		displayTitle = null;
		displayMsg = msg;
	}
	
	public String getDisplayTitle() {
		return displayTitle;
	}

	public String getDisplayMsg() {
		return displayMsg;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public static ServiceException newServiceProblem(int errorCode, String message) {				
		return new ServiceException(errorCode, message);
	}	

	public static ServiceException newServiceUnaviable(Context context) {
		return new ServiceException(context, R.string.services_error_service_unavailable_title, R.string.services_error_service_unavailable_msg);
	}

	/**
	 * Uses the same title and message as the unavailable case, so a parse failure looks the same
	 * to the user as a service that is down.
	 */
	public static ServiceException newParseResult(Context context) {
		return new ServiceException(context, R.string.services_error_service_unavailable_title, R.string.services_error_service_unavailable_msg);
	}

	public static ServiceException newErrorResult(Context context, IOException ioException) {
		return new ServiceException(context, R.string.services_error_service_unavailable_title, R.string.services_error_service_unavailable_msg, ioException);
	}

	public static ServiceException newErrorResult(Context context, IllegalStateException illegalStateException) {
		return new ServiceException(context, R.string.services_error_service_unavailable_title, R.string.services_error_service_unavailable_msg, illegalStateException);
	}

	public static ServiceException newOfflineException(Context context) {		
		return new ServiceException(context, R.string.services_error_offline_title, R.string.services_error_offline_msg);
	}
	
	/**
	 * Overridden so the message is always the display text; with the cause-only constructor the
	 * superclass message would otherwise be the cause's text.
	 */
	@Override
	public String getMessage() {
		return getDisplayMsg();
	}	
	
}
