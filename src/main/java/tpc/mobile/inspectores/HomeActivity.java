/*
 * Lets the inspector type a plate as letters plus digits and look up its parking tickets. A lookup
 * first reads locally stored tickets for the joined plate, and if one is valid right now it opens
 * the ticket screen at once as a cache hit. Otherwise it calls the remote plate service and sorts
 * the returned tickets with the latest start first. Either path writes a history entry before
 * TicketsActivity starts, and the GPS fix (when GPS is on) goes with both the request and the
 * intent. onResume clears the fields and starts ParkingService, and onDestroy broadcasts EXIT to
 * stop it.
 */
package tpc.mobile.inspectores;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tpc.mobile.inspectores.db.HistoryDAO;
import tpc.mobile.inspectores.db.ParkingDB;
import tpc.mobile.inspectores.db.TicketDAO;
import tpc.mobile.inspectores.model.HistoryItem;
import tpc.mobile.inspectores.model.Ticket;
import tpc.mobile.inspectores.services.api.GetPlateTicketsAction;
import tpc.mobile.inspectores.services.api.GetTicketsResult;
import tpc.mobile.inspectores.services.core.Action;
import tpc.mobile.inspectores.services.core.AsyncCallback;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceResult;
import tpc.mobile.inspectores.services.core.ServiceTask;
import tpc.mobile.inspectores.utils.AppsUtils;
import tpc.mobile.inspectores.utils.InputUtils;
import tpc.mobile.inspectores.utils.Preferences;
import tpc.mobile.inspectores.utils.TimePreferences;
import tpc.mobile.inspectores.utils.TypefaceUtils;

public class HomeActivity extends ActionBarActivity {
	
	private TextView vEnterPlateMsg;
	private EditText vPlateChars;
	private EditText vPlateNumbers;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home);
		
		vEnterPlateMsg = (TextView)findViewById(R.id.home_enter_plate_msg);
		vPlateChars = (EditText)findViewById(R.id.home_plate_chars);
		vPlateNumbers = (EditText)findViewById(R.id.home_plate_numbers);
		
		vEnterPlateMsg.setTypeface(TypefaceUtils.helveticaNeueMedium(this));
		vPlateChars.setTypeface(TypefaceUtils.helveticaNeue(this));
		vPlateNumbers.setTypeface(TypefaceUtils.helveticaNeue(this));
		
		// The keyboard's send action on the numbers field runs the same lookup as the consult
		// button. Any other action returns false so the default editor handling still applies.
		vPlateNumbers.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEND) {
					send();
					handled = true;
				} 
				return handled;
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i("ActionBarActivity", "start ParkingService");
		startService(new Intent(ParkingService.class.getName()));
		
		// Each size is the dimension resource in pixels plus the user's home font-size preference,
		// e.g. 30 px + 4 = 34 px. It is reapplied on every resume so a setting changed elsewhere
		// shows when the user comes back here.
		vEnterPlateMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_home_enter_plate) 
				+ Preferences.getHomeFontSize(this));
		vPlateChars.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_home_fields) 
				+ Preferences.getHomeFontSize(this));
		vPlateNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_home_fields) 
				+ Preferences.getHomeFontSize(this));
		
		// Both fields are emptied and focus goes to the letters field, so every return to this
		// screen starts a fresh plate entry.
		vPlateChars.setText("");
		vPlateNumbers.setText("");
		vPlateChars.requestFocus();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.i("ActionBarActivity", "send shutdown signal to ParkingService");
		// EXIT is the shutdown signal for ParkingService, and it is sent whenever this activity is
		// destroyed.
		Intent exitIntent = new Intent("EXIT");
		sendBroadcast(exitIntent);
	}
	
	@Override
	protected int getActivityTitleResource() {
		return R.string.home_title;
	}
	
	@Override
	protected int getRightResouceActionBar() {
		return R.drawable.barra_up_icono_logout;
	}
	
	@Override
	protected int getRightResouce2ActionBar() {
		return R.drawable.barra_up_icono_settings;
	}
	
	/**
	 * This activity already is the home screen, so the home action has nothing to open.
	 */
	@Override
	protected void goToHome() {
		// Nothing to do.
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_consult_btn:
			send();
			break;
		case R.id.footer_queries_btn:

			break;
		case R.id.footer_history_btn:
			goToHistory();
			break;
		default:
			// Any other clicked id is left to ActionBarActivity's handling.
			super.onClick(v);
			break;
		}
	}
	
	private void send() {
		// Nothing is looked up unless both fields have text. The views are found again by id, and
		// they are the same views held in the fields set in onCreate.
		if(validate()) {
			EditText vPlateChars = ((EditText)findViewById(R.id.home_plate_chars));
			EditText vPlateNumbers = ((EditText)findViewById(R.id.home_plate_numbers));
			String plateChars = InputUtils.getText(vPlateChars);
			String plateNums = InputUtils.getText(vPlateNumbers);
			invokeGetMatricula(plateChars, plateNums);
		}
	}
	
	private boolean validate() {
		boolean valid = false;
		
		EditText vPlateChars = ((EditText)findViewById(R.id.home_plate_chars));
		// Letters are checked before numbers, so only the first empty field's toast appears, and
		// the method returns true only when both hold text.
		if(InputUtils.isEmpty(vPlateChars)) {
			AppsUtils.showToast(this, R.string.home_error_emtpy_chars);
		} else {
			EditText vPlateNUmbers = ((EditText)findViewById(R.id.home_plate_numbers));
			if(InputUtils.isEmpty(vPlateNUmbers)) {
				AppsUtils.showToast(this, R.string.home_error_emtpy_numbers);
			} else {
				valid = true;
			}
		}
		
		return valid;
	}
	
	private void invokeGetMatricula(String plateChars, String plateNums) {
		
		ParkingApplication application = (ParkingApplication)getApplication();
		ParkingDB parkingDB = application.getParkingDB();
		TicketDAO ticketDao = new TicketDAO(parkingDB);
		
		// Letters and digits are joined with no separator, e.g. "ABC" + "1234" gives "ABC1234".
		// This one key is used for the local lookup, the history entry and the remote request.
		String plate = plateChars + plateNums;
		ticketDao.read();
		List<Ticket> tickets = ticketDao.getTickets(plate);
		
		HistoryItem historyItem = new HistoryItem();
		// The time comes from TimePreferences rather than the system clock, the same source
		// validatePlateTickets compares against.
		historyItem.setCreated(TimePreferences.getCalendarTime(this).getTime());
		historyItem.setPlate(plate);
		historyItem.setState("STATE_STANDBY");
		
		Double latitude = null;
		Double longitude = null;
		Float accuracy = null;
		
		Location location = application.getLocation();
		// Coordinates stay null unless GPS is enabled and a fix exists, and those nulls are passed
		// on unchanged.
		if(application.isGpsEnabled() && location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			accuracy = location.getAccuracy();
		}
		
		// Stored tickets are used only when at least one is valid now. An empty or fully expired
		// list falls through to the remote service instead.
		if(!tickets.isEmpty() && validatePlateTickets(tickets)) {
			historyItem.setState("STATE_OK");
			GetTicketsResult ticketsResult = new GetTicketsResult();
			ticketsResult.setTickets(tickets);
			goToTickets(ticketsResult, plateChars, plateNums, historyItem, true, latitude, longitude, accuracy);
		} else {
			invokeCheckPlate(plateChars, plateNums, historyItem, latitude, longitude, accuracy);
		}
		
	}
	
	private void invokeCheckPlate(final String plateChars, final String plateNums, 
			final HistoryItem historyItem, final Double latitude, final Double longitude, final Float accuracy) {

		// One GetPlateTicketsAction runs while the loading message shows, so the callback reads
		// result index 0.
		ServiceTask task = new ServiceTask(this, R.string.services_loading, new Action[] { new GetPlateTicketsAction(this) });
		task.setCallback(new AsyncCallback<ServiceResult>() {

			@Override
			public void onSuccess(ServiceResult result) {
				GetTicketsResult ticketsResult = (GetTicketsResult)result.getResult(0);
				
				// Ordenamos los tickets en la lista, colocando los que
				// más fecha de inicio tenga arriba.
				List<Ticket> tickets = ticketsResult.getTickets();
				// The comparator returns 1 when lhs starts earlier, so later starts sort first:
				// starts of 09:00 and 11:00 end up 11:00, 09:00. Equal starts compare as 0.
				Collections.sort(tickets, new Comparator<Ticket>() {
					@Override
					public int compare(Ticket lhs, Ticket rhs) {
						int result = 0;
						if(lhs.init.before(rhs.init)) {
							result = 1;
						} else if (lhs.init.after(rhs.init)) {
							result = -1;
						}
						return result;
					}
				});
				
				// A non-empty remote result leaves the state as STATE_STANDBY. Only the cache path
				// sets STATE_OK.
				if(tickets.isEmpty()) {
					historyItem.setState("STATE_NOTICKETS");
				} else {
					historyItem.setState("STATE_STANDBY");
				}
				
				goToTickets(ticketsResult, plateChars, plateNums, historyItem, false, 
						latitude, longitude, accuracy);
			}

			@Override
			public void onFailure(int status, String errors) {
				// On either failure no history entry is written and the user stays on this screen.
				AppsUtils.showToast(HomeActivity.this, R.string.home_error_service_plate_connection);
			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				AppsUtils.showToast(HomeActivity.this, msg);
			}
		});

		Param pPlate = new Param("matricula", plateChars + plateNums);
		// This path always sends cache_hit as false, matching the false cacheHit it passes to
		// goToTickets.
		Param pCacheHit = new Param("cache_hit", false);
		Param pUser = new Param("usuario", Preferences.getUser(this));
		Param pLatitude = new Param("latitud", latitude);
		Param pLongitude = new Param("longitud", longitude);
		Param pAccuracy = new Param("precision", accuracy);
		task.execute(new Param[] { pPlate, pCacheHit, pUser, pLatitude, pLongitude, pAccuracy });
	}
	
	/**
	 * A ticket counts when now lies strictly inside its window, widened by one minute on each
	 * side. For init 10:00 and end 11:00, times after 09:59 and before 11:01 pass. The three
	 * calendars are created once and reset per ticket with setTime, and the loop stops at the
	 * first match.
	 */
	private boolean validatePlateTickets(List<Ticket> tickets) {
		boolean result = false;
		if(!tickets.isEmpty()) {
			Calendar now = TimePreferences.getCalendarTime(getApplicationContext());
			Calendar init = TimePreferences.getCalendarTime(getApplicationContext());
			Calendar end = TimePreferences.getCalendarTime(getApplicationContext());
			
			for(Ticket ticket : tickets) {
				init.setTime(ticket.init);
				init.add(Calendar.MINUTE, -1);
				
				end.setTime(ticket.end);
				end.add(Calendar.MINUTE, 1);
				
				if(init.before(now) && end.after(now)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	private void goToTickets(GetTicketsResult ticketsResult, String plateChars, String plateNums, HistoryItem item, boolean cacheHit, 
			Double latitude, Double longitude, Float accuracy) {
		
		ParkingApplication app = (ParkingApplication)getApplication();
		ParkingDB parkingDB = app.getParkingDB();
		HistoryDAO historyDao = new HistoryDAO(parkingDB);
		// The history row is inserted before TicketsActivity starts, so every lookup that reaches
		// the ticket screen is recorded, whether it came from the cache or the service.
		historyDao.write();
		historyDao.insert(item);
		
		Intent intent = new Intent(this, TicketsActivity.class);	
		intent.putExtra("key_tickets", ticketsResult);
		intent.putExtra("key_plate_chars", plateChars);
		intent.putExtra("key_plate_numbers", plateNums);
		intent.putExtra("key_cache_hit", cacheHit);
		// The boxed Double and Float arguments resolve to the Serializable putExtra overload
		// without unboxing, so null coordinates are stored as null rather than throwing.
		intent.putExtra("key_latitude", latitude);
		intent.putExtra("key_longitude", longitude);
		intent.putExtra("key_accuracy", accuracy);
		startActivity(intent);
	}
	
	private void goToHistory() {
		Intent intent = new Intent(this, HistoryActivity.class);	
		startActivity(intent);
	}
	
}
