/*
 * Runs as a sticky started service. Each start command fetches the server config through a
 * ServiceTask, stores its values in ParkingApplication and TimePreferences, and then broadcasts
 * UPDATE_APP_T2PARKING, INIT, or INIT with failure extras. The two receivers registered in
 * onCreate let other components ask for a full ticket reload or stop the service. After each
 * config load the service reschedules the periodic ticket update on the main-thread handler. When
 * gps is enabled it also registers for GPS fixes, which are kept only inside the geo time window.
 * onDestroy removes all of these again.
 */
package tpc.mobile.inspectores;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;

import tpc.mobile.inspectores.model.Config;
import tpc.mobile.inspectores.services.api.GetAllTicketsAction;
import tpc.mobile.inspectores.services.api.GetConfigAction;
import tpc.mobile.inspectores.services.api.GetConfigResult;
import tpc.mobile.inspectores.services.api.GetUpdateTicketsAction;
import tpc.mobile.inspectores.services.core.Action;
import tpc.mobile.inspectores.services.core.AsyncCallback;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceResult;
import tpc.mobile.inspectores.services.core.ServiceTask;
import tpc.mobile.inspectores.utils.AppsUtils;
import tpc.mobile.inspectores.utils.Preferences;
import tpc.mobile.inspectores.utils.TimePreferences;

/**
 * The app's background work: on each start it loads the config and broadcasts INIT (or
 * UPDATE_APP_T2PARKING when the server has a newer version); it fills the ticket cache on
 * UPDATE_CACHE_NOW, adds the new tickets every tiempo_act_local seconds, keeps the location while
 * gps is enabled, and stops on EXIT.
 */
public class ParkingService extends Service {

	/**
	 * Log tag for the failed ticket loads.
	 */
	private static final String tag = "ParkingService";

	/**
	 * Minimum time in milliseconds between GPS fixes, passed to requestLocationUpdates. The
	 * minimum distance is 0, so only this interval limits them.
	 */
	private static final long LOCATION_INTERVAL = 60000;

	/**
	 * Built with no looper argument, so it binds to the thread that constructs the service, the
	 * main thread, and updateTickets always runs there.
	 */
	private final Handler handler = new Handler();
	private LocationManager locationManager;

	/**
	 * Repeating job that is first posted by applyConfig, never by onCreate. It runs
	 * GetUpdateTicketsAction as a non-full load, so it never touches the starting-cache flag, and
	 * then reposts itself.
	 */
	private final Runnable updateTickets = new Runnable() {
		@Override
		public void run() {
			loadTickets(new GetUpdateTicketsAction(ParkingService.this), false);
			// Reads the delay again on every run, so a config reload changes the period from the
			// next run without restarting the loop.
			handler.postDelayed(this, getParkingApplication().getTiempoActLocal());
		}
	};

	/**
	 * The starting-cache flag is set before the full load starts and cleared by loadTickets when
	 * it ends, on success or failure. Screens reading Preferences.isStartingCache therefore see
	 * the load in progress.
	 */
	private final BroadcastReceiver receiverUpdateCache = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Preferences.setStartingCache(ParkingService.this, true);
			loadTickets(new GetAllTicketsAction(ParkingService.this), true);
		}
	};

	/**
	 * Stopping leads to onDestroy, which unregisters both receivers and stops the update loop and
	 * the GPS fixes.
	 */
	private final BroadcastReceiver receiverExit = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	/**
	 * Gets fixes only while applyConfig has registered it, that is while the last config had gps
	 * enabled.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Outside the geo window no location is kept, so none is sent with a check.
			getParkingApplication().setLocation(insideGeoWindow() ? location : null);
		}

		// Status and provider on/off events change nothing. When the provider is disabled no more
		// fixes arrive, and the location last set on the application stays as it was.
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Registered once for the service's life, so they keep working across repeated start
		// commands. Each register must stay paired with its unregister in onDestroy.
		registerReceiver(receiverUpdateCache, new IntentFilter("UPDATE_CACHE_NOW"));
		registerReceiver(receiverExit, new IntentFilter("EXIT"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command reloads the config, including a sticky restart by the system, which
		// passes a null intent. The intent is never read, so null does no harm.
		loadConfig();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiverUpdateCache);
		unregisterReceiver(receiverExit);
		// Removing the pending post ends the loop, because updateTickets only reposts itself from
		// inside run.
		handler.removeCallbacks(updateTickets);
		locationManager.removeUpdates(locationListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private ParkingApplication getParkingApplication() {
		return (ParkingApplication) getApplication();
	}

	private void loadConfig() {
		ServiceTask task = new ServiceTask(this, new GetConfigAction(this));
		task.setCallback(new AsyncCallback<ServiceResult>() {
			@Override
			public void onSuccess(ServiceResult result) {
				// Index 0 holds the answer of the task's only action, GetConfigAction.
				applyConfig(((GetConfigResult) result.getResult(0)).getConfig());
			}

			@Override
			public void onFailure(String title, String description, Throwable throwable) {
				// Both failure kinds end in a failed INIT broadcast. A server status failure
				// carries no title, so key_error_title goes out as null.
				initFailed(title, description);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				initFailed(null, errorMsg);
			}
		});
		task.execute();
	}

	/**
	 * The values are stored first because the update job and the location listener read them from
	 * the application. The broadcast comes last, so its receivers see the new config.
	 */
	private void applyConfig(Config config) {
		ParkingApplication app = getParkingApplication();
		// parseBoolean gives true only for the text true in any case. A null value or any other
		// text gives false, which disables GPS.
		app.setGpsEnabled(Boolean.parseBoolean(config.getGpsEnabled()));
		app.setUpdateTime(config.getUpdateTime());
		app.setServerVersionCode(config.getVersionCode());
		app.setTiempoActLocal(config.getTiempoActLocal());
		// Bounds of the geo window that insideGeoWindow reads back on every fix.
		TimePreferences.setHourInit(this, config.getGeoIniHour(this));
		TimePreferences.setMinInit(this, config.getGeoIniMin(this));
		TimePreferences.setHourEnd(this, config.getGeoFinHour(this));
		TimePreferences.setMinEnd(this, config.getGeoFinMin(this));

		// Removing before posting keeps a single update loop when a later start command loads the
		// config again.
		handler.removeCallbacks(updateTickets);
		handler.postDelayed(updateTickets, app.getTiempoActLocal());

		// Removed first so that a reload with gps disabled stops the earlier updates.
		locationManager.removeUpdates(locationListener);
		if (app.isGpsEnabled()) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, 0, locationListener);
		}

		// A server versionCode above the installed one, such as 29 against 28, asks for the update
		// instead of INIT. An equal or lower code starts normally.
		if (app.getServerVersionCode() > AppsUtils.getVersion(this)) {
			sendBroadcast(new Intent("UPDATE_APP_T2PARKING"));
		} else {
			sendBroadcast(new Intent("INIT"));
		}
	}

	/**
	 * Uses the same INIT action as a success so that one receiver handles both, telling them apart
	 * by key_init_fail.
	 */
	private void initFailed(String title, String msg) {
		Intent intent = new Intent("INIT");
		intent.putExtra("key_init_fail", true);
		intent.putExtra("key_error_title", title);
		intent.putExtra("key_error_msg", msg);
		sendBroadcast(intent);
	}

	/**
	 * Runs a ticket action for this device; a full load ends the starting-cache state. Each load
	 * that succeeds broadcasts CACHE_UPDATED.
	 */
	private void loadTickets(Action<?> action, final boolean fullLoad) {
		ServiceTask task = new ServiceTask(this, action);
		task.setCallback(new AsyncCallback<ServiceResult>() {
			@Override
			public void onSuccess(ServiceResult result) {
				// Clears the flag before CACHE_UPDATED goes out, so receivers of the broadcast
				// already see the load as finished.
				loadEnded();
				sendBroadcast(new Intent("CACHE_UPDATED"));
			}

			@Override
			public void onFailure(String title, String description, Throwable throwable) {
				Log.w(tag, "Tickets not loaded: " + description, throwable);
				loadEnded();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				Log.w(tag, "Tickets not loaded: " + errorCode + " " + errorMsg);
				loadEnded();
			}

			// Only the full load, started in receiverUpdateCache, set the flag, so only a full
			// load clears it.
			private void loadEnded() {
				if (fullLoad) {
					Preferences.setStartingCache(ParkingService.this, false);
				}
			}
		});
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device id is sent as the id_dispositivo parameter of both ticket actions.
		task.execute(new Param("id_dispositivo", telephony.getDeviceId()));
	}

	/**
	 * Compares minutes since midnight with both bounds inclusive. With a window of 07:30 to 19:00
	 * the bounds are 450 and 1140, so 07:30 (450) is inside and 19:01 (1141) is outside. A window
	 * whose end comes before its start never matches.
	 */
	private boolean insideGeoWindow() {
		Calendar now = TimePreferences.getCalendarTime(this);
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return minutes >= TimePreferences.getHourInit(this) * 60 + TimePreferences.getMinInit(this)
				&& minutes <= TimePreferences.getHourEnd(this) * 60 + TimePreferences.getMinEnd(this);
	}
}
