package tpc.mobile.inspectores.services.api;

import android.content.Context;

import tpc.mobile.inspectores.services.core.JsonAction;

/**
 * Password-change call: names the "cambiopass" action and its four parameter names for the
 * JsonAction base.
 */
public class ChangePasswordAction extends JsonAction<ChangePasswordResult>  {
	
	public ChangePasswordAction(Context context) {
        super(context, ChangePasswordResult.class);
    }

    @Override
    protected String getAction() {
        return "cambiopass";
    }

    @Override
    protected String[] getParamsNames() {
        return new String[] { "id_dispositivo", "user", "pass_actual", "pass_nuevo"};
    }

	
}
