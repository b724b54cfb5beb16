/*
 * Turns a response body stream into a result of type R, reporting failure as ParseResultException.
 */
package tpc.mobile.inspectores.services.core;

import java.io.InputStream;

public interface Parser<R extends Result> {

	public R parse(InputStream response) throws ParseResultException;
	
}
