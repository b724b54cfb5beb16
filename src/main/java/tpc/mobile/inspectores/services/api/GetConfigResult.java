/*
 * Holds the config object from the server's answer to GetConfigAction. The Jackson and Gson
 * annotations map the same config key, and Jackson ignores unknown keys. Status and errors come
 * from Result.
 */
package tpc.mobile.inspectores.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tpc.mobile.inspectores.model.Config;
import tpc.mobile.inspectores.services.core.Result;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetConfigResult extends Result implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("config")
	@SerializedName("config")
	private Config config;

	public Config getConfig() {
		return config;
	}

}
