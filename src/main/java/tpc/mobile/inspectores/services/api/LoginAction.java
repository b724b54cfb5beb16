package tpc.mobile.inspectores.services.api;

import android.content.Context;

import tpc.mobile.inspectores.services.core.JsonAction;

/**
 * Login call: names the "login" action with the device id, user and password parameters.
 */
public class LoginAction extends JsonAction<LoginResult>  {
	
 public LoginAction(Context context) {
        super(context, LoginResult.class);
    }

    @Override
    protected String getAction() {
        return "login";
    }

    @Override
    protected String[] getParamsNames() {
        return new String[] { "id_dispositivo", "user", "pass" };
    }

	
}
