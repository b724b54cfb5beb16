package tpc.mobile.inspectores.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tpc.mobile.inspectores.services.core.Result;

/**
 * Login reply: the inherited Result fields plus a nested "login_result" object. That object holds
 * the success flag and the welcome message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResult extends Result implements Serializable {

	private static final long serialVersionUID = -1444839009197636278L;

	@JsonProperty("login_result")
	@SerializedName("login_result")
	private LoginResultAux values;
	
	/**
	 * Inner class, so every instance is tied to an enclosing LoginResult.
	 */
	public class LoginResultAux{
		
		@JsonProperty("login_successful")
		@SerializedName("login_successful")
		private boolean loginSuccesful;

		@JsonProperty("welcome_msg")
		@SerializedName("welcome_msg")
		private String welcomeMsg;

		public boolean getLoginSuccesful() {
			return loginSuccesful;
		}

		public String getWelcomeMsg() {
			return welcomeMsg;
		}

		public void setLoginSuccesful(boolean loginSuccesful) {
			this.loginSuccesful = loginSuccesful;
		}

		public void setWelcomeMsg(String welcomeMsg) {
			this.welcomeMsg = welcomeMsg;
		}

		@Override
		public String toString() {
			return "LoginResultAux [loginSuccesful=" + loginSuccesful + ", welcomeMsg=" + welcomeMsg + "]";
		}
	
	}

	
	
	/**
	 * Returns null when the reply had no "login_result" object.
	 */
	public LoginResultAux getValues() {
		return values;
	}

	public void setValues(LoginResultAux values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return "LoginResult [values=" + values + "]";
	}
	

}
