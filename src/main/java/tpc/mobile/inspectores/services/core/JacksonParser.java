/*
 * Maps a response stream straight into the result class with Jackson, reading dates in the same
 * pattern as GsonParser. Every failure, whether malformed JSON, a mapping mismatch or anything
 * else, is printed and rethrown as ParseResultException with the original as cause.
 */
package tpc.mobile.inspectores.services.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.text.SimpleDateFormat;

public class JacksonParser<R extends Result> implements JsonParser<R> {

	private Class<R> resultClass;
	
	public JacksonParser(Class<R> resultClass) {
		this.resultClass = resultClass;
	}
	
	@Override
	public R parse(InputStream response) throws ParseResultException {
		// A new mapper is built on every call, so no configuration or state is shared between
		// parses.
		ObjectMapper mapper = new ObjectMapper();
		mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		
		try {
			return mapper.readValue(response, resultClass);
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new ParseResultException(e);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ParseResultException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParseResultException(e);
		}
		
	}

}
