/*
 * Service action whose responses are parsed as JSON: the first constructor builds a JacksonParser
 * for the given result class, and the second takes one that is already built.
 */
package tpc.mobile.inspectores.services.core;

import android.content.Context;

public abstract class JsonAction<R extends Result> extends ServiceAction<R> {

	public JsonAction(Context context, Class<R> classResult) {
		super(context, new JacksonParser<R>(classResult));
	}
	
	public JsonAction(Context context, JacksonParser<R> parser) {
		super(context, parser);
	}
	
}
