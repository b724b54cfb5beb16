/*
 * Saves and lists the checked plates in the history table through a handle the caller opens first
 * with read() or write(). insert needs write(), while getAllHistory works after either. Each
 * HistoryItem maps to one row of state, plate and creation time in milliseconds, with the row id
 * assigned by SQLite. Dates come back through TicketDAO.date, so a null column gives a null date.
 */
package tpc.mobile.inspectores.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tpc.mobile.inspectores.model.HistoryItem;

import static tpc.mobile.inspectores.db.ParkingDB.*;

/**
 * The plates checked on this device. read() or write() opens the database that the other calls use.
 */
public class HistoryDAO {

	private final ParkingDB parkingDB;
	/**
	 * Null until read() or write() is called. The other methods use it without a check.
	 */
	private SQLiteDatabase db;

	public HistoryDAO(ParkingDB parkingDB) {
		this.parkingDB = parkingDB;
	}

	public SQLiteDatabase read() {
		db = parkingDB.getReadableDatabase();
		return db;
	}

	public SQLiteDatabase write() {
		db = parkingDB.getWritableDatabase();
		return db;
	}

	public long insert(HistoryItem item) {
		ContentValues values = new ContentValues();
		values.put(COL_STATE, item.getState());
		values.put(COL_PLATE, item.getPlate());
		// getCreated must not be null here, unlike on the read side.
		values.put(COL_CREATED, item.getCreated().getTime());
		long id = db.insert(TABLE_HISTORY, null, values);
		// SQLiteDatabase.insert returns -1 instead of throwing when the row can't be written, and
		// that -1 is set on the item too.
		item.setId(id);
		return id;
	}

	/**
	 * The newest check first.
	 */
	public List<HistoryItem> getAllHistory() {
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		// The row id breaks ties between checks saved in the same millisecond, so the later insert
		// still comes first.
		Cursor cursor = db.query(TABLE_HISTORY, null, null, null, null, null, COL_CREATED + " DESC, " + COL_ROW_ID + " DESC");
		try {
			while (cursor.moveToNext()) {
				HistoryItem item = new HistoryItem();
				item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COL_ROW_ID)));
				item.setState(cursor.getString(cursor.getColumnIndexOrThrow(COL_STATE)));
				item.setPlate(cursor.getString(cursor.getColumnIndexOrThrow(COL_PLATE)));
				item.setCreated(TicketDAO.date(cursor, COL_CREATED));
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}

}
