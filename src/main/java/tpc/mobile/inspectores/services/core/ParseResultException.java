/*
 * Checked exception a Parser throws when a response cannot be turned into a result; ServiceAction
 * replaces it with a generic service error that does not keep it as cause.
 */
package tpc.mobile.inspectores.services.core;

public class ParseResultException extends Exception {

	private static final long serialVersionUID = -687434233700105819L;

	public ParseResultException() {
		super();
	}

	public ParseResultException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ParseResultException(String detailMessage) {
		super(detailMessage);
	}

	public ParseResultException(Throwable throwable) {
		super(throwable);
	}

}
