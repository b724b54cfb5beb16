package tpc.mobile.inspectores.services.api;

import android.content.Context;

import tpc.mobile.inspectores.services.core.JsonAction;

/**
 * Fetches the server configuration with a "get" request that sends update_time and gps_enabled.
 */
public class GetConfigAction extends JsonAction<GetConfigResult> {

    public GetConfigAction(Context context) {
        super(context, GetConfigResult.class);
    }

    @Override
    protected String getAction() {
        return "config";
    }

    @Override
    protected String[] getParamsNames() {
        return new String[] { "update_time", "gps_enabled" };
    }

    @Override
    protected String getMethod() {
        return "get";
    }
}
