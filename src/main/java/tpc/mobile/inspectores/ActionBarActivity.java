/*
 * Base screen for the app's activities: it locks orientation, wraps each layout in a shared frame
 * with an action bar, and ties all open screens to one logout signal. Subclasses supply the bar's
 * icons and title through the four abstract hooks, where 0 hides the matching view, and onStart
 * applies them. Clicks route by view id to home, the logout dialog or settings, and a long press
 * on the left button opens the cache screen. Logout clears the stored credentials and broadcasts
 * an action that makes every live subclass instance, the sender included, finish itself.
 */
package tpc.mobile.inspectores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import tpc.mobile.inspectores.utils.AppsUtils;
import tpc.mobile.inspectores.utils.Preferences;
import tpc.mobile.inspectores.utils.TypefaceUtils;
import tpc.mobile.inspectores.utils.ViewsUtils;

public abstract class ActionBarActivity extends Activity implements View.OnClickListener {

	public static final String tag = "ActionBarActivity";

	private static final String ACTION_LOGOUT = "action_logout";

	private static final int DIALOG_LOGOUT = 1;

	private BroadcastReceiver receiverLogout;

	protected abstract int getRightResouceActionBar();

	protected abstract int getRightResouce2ActionBar();

	protected abstract void goToHome();

	protected abstract int getActivityTitleResource();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is fixed from the display's shape at creation: an 800 by 480 display has
		// width > height and so gets landscape, while a square or taller display gets portrait.
		Display display = getWindowManager().getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      if (width > height) {
      	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
      	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

		super.onCreate(savedInstanceState);
		Log.i(getClass().getSimpleName(), "onCreate");

		IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
		final String tag_class = getClass().getSimpleName(); 
		// The receiver lives from onCreate to onDestroy, so screens still in the back stack also
		// get the logout broadcast and finish.
		receiverLogout = new BroadcastReceiver() {

         @Override
         public void onReceive(Context context, Intent intent) {
         	Log.d(tag_class, "Received logout broadcast. Finishing...");
         	finish();
         }

      };
      registerReceiver(receiverLogout, filter);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The given layout is inflated into the content frame of the base layout, so the action
		// bar ids that onStart looks up are always there.
		View root = getLayoutInflater().inflate(R.layout.base, null);
		FrameLayout vContent = (FrameLayout) root.findViewById(R.id.content);
		vContent.removeAllViews();
		vContent.addView(getLayoutInflater().inflate(layoutResID, null));
		super.setContentView(root);
	}

	@Override
	public void setContentView(View view) {
		// A view set here is not wrapped, so onStart only finds the action bar if this view holds
		// those ids itself.
		super.setContentView(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageButton vLeftButton = (ImageButton) this.findViewById(R.id.action_bar_left_btn);
		ImageButton vRightButton = (ImageButton) this.findViewById(R.id.action_bar_right_btn);
		ImageButton vRightButton2 = (ImageButton) this.findViewById(R.id.action_bar_right_btn2);
		TextView vTitle = (TextView) this.findViewById(R.id.action_bar_title);
		vTitle.setTypeface(TypefaceUtils.helveticaNeueBold(this));
		vLeftButton.setImageResource(R.drawable.barra_up_icono_home);

		// Each hook is called twice, once to test for 0 and once to use the value.
		if (getRightResouceActionBar() == 0) {
			ViewsUtils.invisible(vRightButton);
		} else {
			vRightButton.setImageResource(getRightResouceActionBar());
			ViewsUtils.visible(vRightButton);
		}
		if (getRightResouce2ActionBar() == 0) {
			ViewsUtils.invisible(vRightButton2);
		} else {
			vRightButton2.setImageResource(getRightResouce2ActionBar());
			ViewsUtils.visible(vRightButton2);
		}
		if (getActivityTitleResource() == 0) {
			ViewsUtils.invisible(vTitle);
		} else {
			ViewsUtils.visible(vTitle);
			vTitle.setText(getActivityTitleResource());
		}
		// Returning true consumes the long press, so a normal click is not also delivered for the
		// same touch.
		vLeftButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// While the preference says the cache is starting, the cache screen is not opened
				// and a toast is shown instead.
				if (!Preferences.isStartingCache(getApplicationContext())) {
					goToCache();
				} else {
					AppsUtils.showToast(getApplicationContext(), R.string.splash_loading_cache);
				}
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.i(getClass().getSimpleName(), "onDestroy");
		super.onDestroy();
		unregisterReceiver(receiverLogout);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_LOGOUT:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.logout_dialog_title);
				builder.setMessage(R.string.logout_dialog_desc);
				// Only the positive button acts; the negative button has no listener and just
				// dismisses.
				builder.setPositiveButton(R.string.logout_dialog_accept, new DialogInterface.OnClickListener() {

			         public void onClick(DialogInterface dialog, int which) {
			            logout();
			         }
			      
			      });
				builder.setNegativeButton(R.string.logout_dialog_cancel, null);
				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_left_btn:
				goToHome();
				break;
			case R.id.action_bar_right_btn:
				showDialog(DIALOG_LOGOUT);
				break;
			case R.id.action_bar_right_btn2:
				goToPreferences();
				break;
		}
	}

	
	private void goToPreferences() {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);
	}

	private void goToCache() {
		Intent i = new Intent(this, CacheActivity.class);
		// If a cache screen is already in the task, the screens above it are cleared and that
		// instance is reused instead of a new one being stacked.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	private void logout() {
      // Clean stored preferences.
      Preferences.setUser(this, null);
      Preferences.setPassword(this, null);
      Intent i = new Intent();
      i.setAction(ACTION_LOGOUT);
      // The broadcast reaches the receivers registered in onCreate, which finish their activities,
      // this one included.
      sendBroadcast(i);
	}

}
