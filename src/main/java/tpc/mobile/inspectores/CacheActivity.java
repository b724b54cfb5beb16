/*
 * Lists the locally cached tickets from the database and shows one ticket's fields in a dialog
 * when its row is tapped. setCursorCache swaps in a fresh cursor and adapter on each resume and
 * whenever a "CACHE_UPDATED" broadcast arrives, which is only listened for between onResume and
 * onPause. The tapped ticket is held in a field, kept across recreation through the saved state,
 * and read by both dialog callbacks. Clicks not handled here fall through to the base action bar
 * handling.
 */
package tpc.mobile.inspectores;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;

import tpc.mobile.inspectores.adapters.CacheCursorAdapter;
import tpc.mobile.inspectores.db.TicketDAO;
import tpc.mobile.inspectores.model.Ticket;
import tpc.mobile.inspectores.utils.AppsUtils;

public class CacheActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private static final int DIALOG_TICKET = 0;

	/**
	 * Formats the ticket times as a 24-hour timestamp with seconds for the dialog text.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ListView cacheList;
	private Cursor cursor;
	private TicketDAO ticketsDao;
	private Ticket ticket;

	private BroadcastReceiver receiverCacheUpdated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Display display = getWindowManager().getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      if (width > height) {
      	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
      	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache);
		
		cacheList = (ListView) findViewById(R.id.cache_list);
      
      final ParkingApplication app = (ParkingApplication) getApplication();
      ticketsDao = new TicketDAO(app.getParkingDB());
      // A ticket dialog open when the screen was saved is built again from this ticket.
      if (savedInstanceState != null) {
      	ticket = (Ticket) savedInstanceState.getSerializable("ticket");
      }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The stored ticket is null when no row has been tapped yet.
		outState.putSerializable("ticket", ticket);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCursorCache();
		
		// Registrar receiver broadcast para refresh cache.
		final IntentFilter filter = new IntentFilter("CACHE_UPDATED");
		// A new receiver is built on each resume and paired with the unregister in onPause, so
		// updates sent while paused are not shown until the next resume reloads the list.
		receiverCacheUpdated = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				AppsUtils.showToast(CacheActivity.this, R.string.cache_updating);
				setCursorCache();
			}
		};
		registerReceiver(receiverCacheUpdated, filter);
	}

	private void setCursorCache() {
		// The old cursor is closed before it is replaced so each refresh leaves one open cursor;
		// onDestroy closes the last one.
		if (cursor != null) {
			cursor.close();
		}
		
		ticketsDao.read();
		cursor = ticketsDao.getCacheCursor();
		cacheList.setAdapter(new CacheCursorAdapter(this, cursor));
		cacheList.setOnItemClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister receiver para refresh cache.
		if (receiverCacheUpdated != null) {
			unregisterReceiver(receiverCacheUpdated);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cerrar cursor al destruir Activity.
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected int getActivityTitleResource() {
		return R.string.cache_title;
	}

	@Override
	protected int getRightResouceActionBar() {
		return R.drawable.barra_up_icono_logout;
	}

	@Override
	protected int getRightResouce2ActionBar() {
		return R.drawable.barra_up_icono_settings;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cache_back_btn:
				finish();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	protected void goToHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Finishing after the start removes this screen even when the home screen was not below it
		// in the task.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position matches the cursor row because the adapter is backed by this cursor;
		// the row is read into the ticket field before the dialog is shown.
		cursor.moveToPosition(position);
		this.ticket = ticketsDao.getTicket(cursor);

		// The dialog is built once by onCreateDialog and refreshed by onPrepareDialog on each
		// later show, so a tap on another row still shows that row's data.
		showDialog(DIALOG_TICKET);
	}

   @Override
   protected Dialog onCreateDialog(int id) {
   	Dialog d;
   	AlertDialog.Builder b;
   	String msg;
   	switch (id) {
	      case DIALOG_TICKET:
	      	b = new AlertDialog.Builder(this);
	      	b.setTitle("Ticket " + this.ticket.id);
	      	msg = "";
	      	msg += "plate: " + this.ticket.plate + "\n";
	      	msg += "phoneCell: " + this.ticket.phoneCell + "\n";
	      	msg += "Created: " + sdf.format(this.ticket.created) + "\n";
	      	msg += "Init: " + sdf.format(this.ticket.init) + "\n";
	      	msg += "End: " + sdf.format(this.ticket.end) + "\n";
	      	b.setMessage(msg);
	      	b.setPositiveButton("Aceptar", null);
	      	d = b.create();
	      	break;
	      default:
	      	d = super.onCreateDialog(id);
	      	break;
   	}
   	return d;
   }
   
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
   	AlertDialog d;
   	String msg;
   	switch (id) {
	      case DIALOG_TICKET:
	      	d = (AlertDialog) dialog;
	      	// Same text as in onCreateDialog; both must change together so the first and later
	      	// showings match.
	      	d.setTitle("Ticket " + this.ticket.id);
	      	msg = "";
	      	msg += "plate: " + this.ticket.plate + "\n";
	      	msg += "phoneCell: " + this.ticket.phoneCell + "\n";
	      	msg += "Created: " + sdf.format(this.ticket.created) + "\n";
	      	msg += "Init: " + sdf.format(this.ticket.init) + "\n";
	      	msg += "End: " + sdf.format(this.ticket.end) + "\n";
	      	d.setMessage(msg);
	      	break;
   	}
   }
}
