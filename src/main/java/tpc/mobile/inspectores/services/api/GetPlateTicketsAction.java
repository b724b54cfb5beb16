package tpc.mobile.inspectores.services.api;

import android.content.Context;

import java.util.Date;
import java.util.List;

import tpc.mobile.inspectores.services.core.JsonAction;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceException;
import tpc.mobile.inspectores.utils.TimePreferences;

/**
 * Looks up tickets for one plate, sending location, precision, a cache flag and the user. It adds
 * the measured round-trip time to the reply's server time and stores that time through
 * TimePreferences. Nothing is written to the local database.
 */
public class GetPlateTicketsAction extends JsonAction<GetTicketsResult> {

    public GetPlateTicketsAction(Context context) {
        super(context, GetTicketsResult.class);
    }

    @Override
    protected String getAction() {
        return "matricula";
    }

    @Override
    protected String[] getParamsNames() {
        return new String[] { "matricula", "latitud", "longitud", "precision", "cache_hit", "usuario"};
    }

    @Override
    protected String getMethod() {
        return "get";
    }


    @Override
    public GetTicketsResult execute(List<Param> params) throws ServiceException {
        // Same timing step as the other ticket actions: the elapsed phone-clock milliseconds are
        // added to the reported server time before it is stored.
        long timeInit = TimePreferences.getPhoneTime().getTimeInMillis();
        GetTicketsResult result =  super.execute(params);
        long timeEnd = TimePreferences.getPhoneTime().getTimeInMillis();
        long elapsedTime = timeEnd-timeInit;
        result.addExecutionTimeToServerTime(elapsedTime);
        Date serverTime = result.getServerTime();
        TimePreferences.setServerTime(context, serverTime.getTime());
        return result;
    }
}
