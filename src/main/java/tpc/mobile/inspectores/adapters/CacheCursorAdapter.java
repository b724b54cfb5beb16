/*
 * Shows each row of the cursor from TicketDAO.getCacheCursor in a cache_row view, with the plate
 * and the start and end times as hour and minute joined by " a ".
 */
package tpc.mobile.inspectores.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import tpc.mobile.inspectores.R;
import tpc.mobile.inspectores.db.ParkingDB;

/**
 * One row per cached ticket: its plate and the hours it covers.
 */
public class CacheCursorAdapter extends CursorAdapter {

	/**
	 * One formatter per adapter. It uses the default time zone, so the stored milliseconds show as
	 * local clock time.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	public CacheCursorAdapter(Context context, Cursor cursor) {
		// Flags 0 mean no auto-requery, so the list changes only when a new cursor is swapped in.
		// CursorAdapter needs an _id column, and the tickets table has one.
		super(context, cursor, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.cache_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView vPlate = (TextView) view.findViewById(R.id.cache_row_plate);
		TextView vTimes = (TextView) view.findViewById(R.id.cache_row_times);
		vPlate.setText(cursor.getString(cursor.getColumnIndexOrThrow(ParkingDB.COL_PLATE)));
		vTimes.setText(sdf.format(cursor.getLong(cursor.getColumnIndexOrThrow(ParkingDB.COL_INIT))) + " a "
				+ sdf.format(cursor.getLong(cursor.getColumnIndexOrThrow(ParkingDB.COL_END))));
	}

}
