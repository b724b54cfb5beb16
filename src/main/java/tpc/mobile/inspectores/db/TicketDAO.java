/*
 * Stores the server's tickets in the tickets table and reads them back by plate, or as a cursor
 * for the cache list. The caller opens the handle with write() before deleteAll or insert, and
 * with read() or write() before the queries. Every call then goes through that one db field. Dates
 * are written as milliseconds through millis and read back through date, each keeping null as
 * null, so a ticket with no end time round-trips unchanged.
 */
package tpc.mobile.inspectores.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tpc.mobile.inspectores.model.Ticket;

import static tpc.mobile.inspectores.db.ParkingDB.*;

/**
 * The cache of the day's tickets. read() or write() opens the database that the other calls use.
 */
public class TicketDAO {

	private final ParkingDB parkingDB;
	/**
	 * Null until read() or write() is called. The other methods use it without a check.
	 */
	private SQLiteDatabase db;

	public TicketDAO(ParkingDB parkingDB) {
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

	public void deleteAll() {
		// A null where clause deletes every row. Because of AUTOINCREMENT, the _id values keep
		// counting upward afterwards.
		db.delete(TABLE_TICKETS, null, null);
	}

	public long insert(Ticket ticket) {
		ContentValues values = new ContentValues();
		values.put(COL_ID, ticket.id);
		values.put(COL_STATE, ticket.state);
		values.put(COL_PLATE, ticket.plate);
		values.put(COL_PHONE_CELL, ticket.phoneCell);
		values.put(COL_CREATED, millis(ticket.created));
		values.put(COL_INIT, millis(ticket.init));
		values.put(COL_END, millis(ticket.end));
		// insertOrThrow throws SQLException on failure rather than returning -1, so a failing row
		// stops the caller unless it catches.
		return db.insertOrThrow(TABLE_TICKETS, null, values);
	}

	public List<Ticket> getTickets(String plate) {
		List<Ticket> tickets = new ArrayList<Ticket>();
		// Exact match on the text as given, with SQLite's default case-sensitive comparison:
		// ABC1234 does not find abc1234.
		Cursor cursor = db.query(TABLE_TICKETS, null, COL_PLATE + " = ?", new String[] { plate }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				tickets.add(getTicket(cursor));
			}
		} finally {
			cursor.close();
		}
		return tickets;
	}

	/**
	 * Every cached ticket, by plate, for the cache list.
	 */
	public Cursor getCacheCursor() {
		// The caller owns the cursor and must close it. Tickets of one plate come ordered by start
		// time.
		return db.query(TABLE_TICKETS, null, null, null, null, null, COL_PLATE + ", " + COL_INIT);
	}

	/**
	 * Reads the row at the cursor's current position and does not move the cursor.
	 */
	public Ticket getTicket(Cursor cursor) {
		Ticket ticket = new Ticket();
		ticket.id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
		ticket.state = cursor.getString(cursor.getColumnIndexOrThrow(COL_STATE));
		ticket.plate = cursor.getString(cursor.getColumnIndexOrThrow(COL_PLATE));
		ticket.phoneCell = cursor.getString(cursor.getColumnIndexOrThrow(COL_PHONE_CELL));
		ticket.created = date(cursor, COL_CREATED);
		ticket.init = date(cursor, COL_INIT);
		ticket.end = date(cursor, COL_END);
		return ticket;
	}

	/**
	 * Returns a boxed Long so that a null date is stored as SQL NULL rather than 0.
	 */
	private static Long millis(Date date) {
		return date == null ? null : date.getTime();
	}

	/**
	 * Package-private so HistoryDAO can share it. A NULL column gives null instead of the epoch.
	 */
	static Date date(Cursor cursor, String column) {
		int index = cursor.getColumnIndexOrThrow(column);
		return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
	}

}
