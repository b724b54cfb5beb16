/*
 * Downloads all of the day's tickets and replaces the local ticket cache with them. It times the
 * request on the phone clock and adds that time to the reported server time. It stores the
 * adjusted time through TimePreferences, then rewrites the ticket table in a single transaction.
 */
package tpc.mobile.inspectores.services.api;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tpc.mobile.inspectores.db.ParkingDB;
import tpc.mobile.inspectores.db.TicketDAO;
import tpc.mobile.inspectores.model.Ticket;
import tpc.mobile.inspectores.services.core.JsonAction;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceException;
import tpc.mobile.inspectores.utils.Logger;
import tpc.mobile.inspectores.utils.TimePreferences;

public class GetAllTicketsAction extends JsonAction<GetTicketsResult> {


    private static final String TAG = "GetAllTicketsAction";

	/**
	 * One ParkingDB per action instance, built in the constructor and opened for writing only
	 * inside execute.
	 */
	private final ParkingDB db;

    public GetAllTicketsAction(Context context) {
        super(context, GetTicketsResult.class);
        this.db = new ParkingDB(context);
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

    @Override
    public GetTicketsResult execute(List<Param> params) throws ServiceException {
        // The round trip is measured on the phone clock so the server time can be moved forward by
        // the request's duration before it is saved.
        long timeInit = TimePreferences.getPhoneTime().getTimeInMillis();
        GetTicketsResult result =  super.execute(params);
        long timeEnd = TimePreferences.getPhoneTime().getTimeInMillis();
        long elapsedTime = timeEnd-timeInit;
        result.addExecutionTimeToServerTime(elapsedTime);
        // set server time
        Date serverTime = result.getServerTime();
        TimePreferences.setServerTime(context, serverTime.getTime());
        long timeInit2 = System.currentTimeMillis();
        // The database is opened only once the tickets have arrived, so a failed request leaves
        // the cache as it was and no handle open. The delete and all inserts share one
        // transaction, which is much faster than a commit per row.
        TicketDAO dao = new TicketDAO(db);
        SQLiteDatabase dbw = dao.write();
        dbw.beginTransaction();
        try {
            // Inside the transaction, so if a later step throws SQLException the delete is rolled
            // back with it.
            dao.deleteAll();
            Logger.i("Se borra el cache");
        	Logger.i("Comienza el guardado de tickets en bbdd");
            Log.i(TAG, "Init inserting tickets");
            List<Ticket> tickets =result.getTickets();
            for (Ticket t : tickets) {
            	// A failing row is logged and skipped; the remaining tickets still go in, and the
            	// transaction still commits.
            	try {
            		dao.insert(t);
    			} catch (Exception e) {
    				Log.e(TAG, e.getMessage(), e);
    			}
            }
            dbw.setTransactionSuccessful();
            Logger.i("Finaliza el guardado de tickets en bbdd");
            Log.i(TAG, "End inserting tickets");
        } catch (SQLException e) {
            Log.w(TAG, e.getMessage(), e);
        } finally {
            dbw.endTransaction();
        }
        dbw.close();
        long timeEnd2 = System.currentTimeMillis();
        long elapsedDBTime = timeEnd2-timeInit2;
		// toSeconds truncates, so 1999 ms is logged as 1 second.
		Logger.i("DB demoro "+TimeUnit.MILLISECONDS.toSeconds(elapsedDBTime)+" seconds");
        return result;
    }
}
