/*
 * Marker for parsers that read JSON; it adds nothing to Parser.
 */
package tpc.mobile.inspectores.services.core;

public interface JsonParser<R extends Result> extends Parser<R>{

}
