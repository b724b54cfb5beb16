package tpc.mobile.inspectores.services.api;

import android.content.Context;

import tpc.mobile.inspectores.services.core.JsonAction;

/**
 * Requests the same "tickets_dia" action as GetAllTicketsAction, but only returns the result. It
 * does no time syncing and no caching.
 */
public class GetTicketsAction extends JsonAction<GetTicketsResult> {

    public GetTicketsAction(Context context) {
        super(context, GetTicketsResult.class);
    }

    @Override
    protected String getAction() {
        return "tickets_dia";
    }

    @Override
    protected String[] getParamsNames() {
        return new String[] { "id_dispositivo" };
    }

    @Override
    protected String getMethod() {
        return "get";
    }
}
