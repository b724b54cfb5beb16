package tpc.mobile.inspectores.services.api;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;
import java.util.List;

import tpc.mobile.inspectores.db.ParkingDB;
import tpc.mobile.inspectores.db.TicketDAO;
import tpc.mobile.inspectores.model.Ticket;
import tpc.mobile.inspectores.services.core.JsonAction;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceException;
import tpc.mobile.inspectores.utils.TimePreferences;

/**
 * Fetches ticket updates through the "actualizar" action and adds them to the local ticket table
 * without clearing it first. The server time is corrected and stored the same way as in the other
 * ticket actions. The inserts then run in one transaction.
 */
public class GetUpdateTicketsAction extends JsonAction<GetTicketsResult> {


    private static final String TAG = "GetUpdateTicketsAction";

	private final ParkingDB db;

    public GetUpdateTicketsAction(Context context) {
        super(context, GetTicketsResult.class);
        this.db = new ParkingDB(context);
    }

    @Override
    protected String getAction() {
        return "actualizar";
    }

    @Override
    protected String[] getParamsNames() {
        return new String[] { "id_dispositivo" };
    }

    @Override
    protected String getMethod() {
        return "get";
    }


    @Override
    public GetTicketsResult execute(List<Param> params) throws ServiceException {
        long timeInit = TimePreferences.getPhoneTime().getTimeInMillis();
        GetTicketsResult result =  super.execute(params);
        long timeEnd = TimePreferences.getPhoneTime().getTimeInMillis();
        long elapsedTime = timeEnd-timeInit;
        result.addExecutionTimeToServerTime(elapsedTime);
        Date serverTime = result.getServerTime();
        TimePreferences.setServerTime(context, serverTime.getTime());
        // Unlike the full download, there is no deleteAll, so existing rows stay and the returned
        // tickets are added to them.
        List<Ticket> tickets =result.getTickets();
        TicketDAO dao = new TicketDAO(db);
        SQLiteDatabase dbw = dao.write();
        dbw.beginTransaction();
        try {
            // There is no per-row catch: the first SQLException stops the loop and rolls back
            // every insert of this batch, so the table stays as before.
            for (Ticket t : tickets) {
                dao.insert(t);
            }
            dbw.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.w(TAG, e.getMessage(), e);
        } finally {
            dbw.endTransaction();
        }
        dbw.close();
        return result;
    }
}
