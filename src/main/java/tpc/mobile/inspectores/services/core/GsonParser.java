/*
 * Parses a response stream into the result class with Gson. The whole stream is read into one
 * string and checked and pretty-logged through org.json. It is then mapped by a Gson instance that
 * each parser builds once with a fixed date pattern.
 */
package tpc.mobile.inspectores.services.core;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonParser<R extends Result> implements JsonParser<R> {

	private static final String tag = "GsonParser";
	
	private final Class<R> resultClass;
	private Gson gson;
	
    private GsonBuilder gsonb = new GsonBuilder();
	
	public GsonParser(Class<R> resultClass) {
		this.resultClass = resultClass;
		
	    // Dates in the JSON must use this pattern; JacksonParser uses the same one, so both
	    // parsers read the same date text.
	    gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
	    gson = gsonb.create();
	}
	
	@Override
	public R parse(InputStream response) throws ParseResultException {
		
		String result = convertStreamToString(response);
		// Going through JSONObject first turns anything that is not a JSON object, including an
		// empty body, into a ParseResultException before Gson runs.
		try {
			JSONObject jsonResult = new JSONObject(result);
			// Four-space indent for the log only; Gson receives the compact form on the next line.
			Log.v(tag, jsonResult.toString(4));
			
			return gson.fromJson(jsonResult.toString(), resultClass);
			
		} catch (JSONException e) {
			throw new ParseResultException(e.getMessage(), e);
		}
		
	}

    public String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so the first token is the whole
        // stream and an empty stream yields an empty string; closing the scanner also closes the
        // stream.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        s.close();
        return text;
    }

}
