/*
 * Carries the per-action results of one ServiceTask run. Its own inherited status and errors
 * fields are never set.
 */
package tpc.mobile.inspectores.services.core;

import java.util.List;

/**
 * The results of one ServiceTask run, in the order of its actions.
 */
public class ServiceResult extends Result {

	private final List<Result> results;

	public ServiceResult(List<Result> results) {
		this.results = results;
	}

	public Result getResult(int i) {
		// Throws IndexOutOfBoundsException when i is not below the number of results.
		return results.get(i);
	}

}
