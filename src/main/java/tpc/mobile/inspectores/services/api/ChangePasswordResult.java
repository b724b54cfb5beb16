package tpc.mobile.inspectores.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import tpc.mobile.inspectores.services.core.Result;

/**
 * Carries no fields of its own; only the fields inherited from Result are read from the reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangePasswordResult extends Result implements Serializable {

	private static final long serialVersionUID = -1444839009197636278L;

}
