/*
 * Creates the SQLite file with two tables. tickets holds one row per cached ticket with the
 * server's id, state, plate, cell phone and three times. history holds one row per plate check.
 * Both tables use an autoincrement _id, which CursorAdapter needs. TicketDAO and HistoryDAO use
 * these name constants through a static import, so renaming a column changes every query at once.
 */
package tpc.mobile.inspectores.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the cache of the day's tickets and the history of checked plates. Dates are
 * kept as milliseconds.
 */
public class ParkingDB extends SQLiteOpenHelper {

	private static final String NAME = "parking.db";
	/**
	 * Raising this runs onUpgrade on the next open, and that drops both tables, losing the cached
	 * tickets and the history.
	 */
	private static final int VERSION = 1;

	public static final String TABLE_TICKETS = "tickets";
	public static final String TABLE_HISTORY = "history";

	public static final String COL_ROW_ID = "_id";
	/**
	 * The server's ticket id, kept apart from the local _id. The column has no uniqueness
	 * constraint, so the same id can be stored in several rows.
	 */
	public static final String COL_ID = "id";
	public static final String COL_STATE = "estado";
	public static final String COL_PLATE = "matricula";
	public static final String COL_PHONE_CELL = "celular";
	public static final String COL_CREATED = "creado";
	public static final String COL_INIT = "inicio";
	public static final String COL_END = "fin";

	public ParkingDB(Context context) {
		super(context, NAME, null, VERSION);
	}

	/**
	 * Dates are INTEGER milliseconds, so the ORDER BY clauses of both DAOs sort them numerically.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_TICKETS + " (" + COL_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_ID + " INTEGER, " + COL_STATE + " TEXT, " + COL_PLATE + " TEXT, " + COL_PHONE_CELL + " TEXT, "
				+ COL_CREATED + " INTEGER, " + COL_INIT + " INTEGER, " + COL_END + " INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + COL_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_STATE + " TEXT, " + COL_PLATE + " TEXT, " + COL_CREATED + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version step drops and recreates the tables, with no migration of the rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TICKETS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		onCreate(db);
	}

}
