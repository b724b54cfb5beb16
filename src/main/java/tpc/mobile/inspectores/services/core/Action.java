/*
 * Contract for one service call that takes named params, either as varargs or as a list, and
 * returns a typed result or throws ServiceException.
 */
package tpc.mobile.inspectores.services.core;

import java.util.List;

public interface Action<R extends Result> {

	public R execute(Param... params) throws ServiceException;
	public R execute(List<Param> params) throws ServiceException;
	
}
