/*
 * Keeps the process-wide state that other components read and change through its getters and
 * setters: the ParkingDB handle, the last update time, the GPS flag, the last known location, the
 * server version code and the local refresh interval. All of it lives in memory only, so it resets
 * to the constructor defaults each time the process starts.
 */
package tpc.mobile.inspectores;

import android.app.Application;
import android.location.Location;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import tpc.mobile.inspectores.db.ParkingDB;
import tpc.mobile.inspectores.utils.TimePreferences;

public class ParkingApplication extends Application {

	private static final String tag = "ParkingApplication";

    private ParkingDB parkingDB;
	private Date updateTime;
    private boolean gpsEnabled;
	private Location location;

    /**
     * This stays 0 until setServerVersionCode is called.
     */
    private int serverVersionCode;
    /**
     * The interval is stored in seconds; the getter converts it to milliseconds.
     */
    private int tiempoActLocal;

    

	public ParkingApplication() {
		Log.i(tag, "Create");
		this.parkingDB = new ParkingDB(this);
		Calendar tTime = TimePreferences.getPhoneTime();
		// The update time starts at the phone's current time as given by TimePreferences.
		this.updateTime = tTime.getTime();
		this.gpsEnabled = false;
		// The location stays null until the first setLocation call, so callers must handle null.
		this.location = null;
        this.tiempoActLocal = 60;
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * @return the parkingDB
	 */
	public ParkingDB getParkingDB() {
		return parkingDB;
	}

	/**
	 * @param parkingDB the parkingDB to set
	 */
	public void setParkingDB(ParkingDB parkingDB) {
		this.parkingDB = parkingDB;
	}

	/**
	 * @return the updateTime
	 */
	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * @return the gpsEnabled
	 */
	public boolean isGpsEnabled() {
		return gpsEnabled;
	}

	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @param gpsEnabled the gpsEnabled to set
	 */
	public void setGpsEnabled(boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}

	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

    /**
     * @return the serverVersionCode
     */
    public int getServerVersionCode() {
        return serverVersionCode;
    }

    /**
     * @param serverVersionCode the serverVersionCode to set
     */
    public void setServerVersionCode(int serverVersionCode) {
        this.serverVersionCode = serverVersionCode;
    }

    /**
     * @return the tiempoActLocal in milliseconds
     */
    public int getTiempoActLocal() {
        // For example, the default 60 gives 60000. The int product fits only up to 2147483
        // seconds; larger values overflow.
        return tiempoActLocal * 1000;
    }

    /**
     * @param tiempoActLocal the tiempoActLocal to set, in seconds
     */
    public void setTiempoActLocal(int tiempoActLocal) {
        this.tiempoActLocal = tiempoActLocal;
    }


}
