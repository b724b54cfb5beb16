/*
 * Holds the status and errors fields that every answer class inherits. When the JSON has no status
 * key the int stays 0, the value that means success.
 */
package tpc.mobile.inspectores.services.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * Base of every answer of the web service: status 0 is success, any other status comes with the
 * server's errors text.
 */
public class Result {

	@JsonProperty("status")
	@SerializedName("status")
	private int status;

	@JsonProperty("errors")
	@SerializedName("errors")
	private String errors;

	public int getStatus() {
		return status;
	}

	public String getErrors() {
		return errors;
	}

}
