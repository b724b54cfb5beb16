/*
 * Runs the login screen: it checks that both fields are filled, then sends the username, password
 * and device ID to the login service in the background and reacts to its answer. The send key on
 * the password field and the enter button take the same path: validate, read both fields, then
 * invokeLogin. Only a successful answer stores the credentials, asks for a cache update and moves
 * on to HomeActivity; any other outcome shows a toast and leaves the form open.
 */
package tpc.mobile.inspectores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import tpc.mobile.inspectores.services.api.LoginAction;
import tpc.mobile.inspectores.services.api.LoginResult;
import tpc.mobile.inspectores.services.core.Action;
import tpc.mobile.inspectores.services.core.AsyncCallback;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceResult;
import tpc.mobile.inspectores.services.core.ServiceTask;
import tpc.mobile.inspectores.utils.AppsUtils;
import tpc.mobile.inspectores.utils.InputUtils;
import tpc.mobile.inspectores.utils.Preferences;
import tpc.mobile.inspectores.utils.TypefaceUtils;

public class LoginActivity extends Activity implements OnClickListener {

	private static final String tag = "LoginActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation is locked to whichever side of the display is currently longer, so the
		// screen never rotates after it opens; for example, 1280x720 gives landscape. A square
		// display gives portrait.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (width > height) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		EditText vUser = (EditText) findViewById(R.id.login_username);
		EditText vPass = (EditText) findViewById(R.id.login_password);

		// The IME send action on the password field works as a shortcut for the enter button.
		vPass.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (validate()) {
						EditText vUser = (EditText) findViewById(R.id.login_username);
						EditText vPass = (EditText) findViewById(R.id.login_password);
						String username = InputUtils.getText(vUser);
						String password = InputUtils.getText(vPass);

						invokeLogin(username, password);
						handled = true;
					}
				}
				// This returns false when the action is not send or validation fails, so the
				// keyboard keeps its default behaviour.
				return handled;
			}
		});

		Typeface helveticaNeue = TypefaceUtils.helveticaNeue(this);
		vUser.setTypeface(helveticaNeue);
		vPass.setTypeface(helveticaNeue);

	}

	public void onClick(View v) {
		// Only the enter button is acted on; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.login_enter_btn:
			if (validate()) {
				EditText vUser = (EditText) findViewById(R.id.login_username);
				EditText vPass = (EditText) findViewById(R.id.login_password);
				String username = InputUtils.getText(vUser);
				String password = InputUtils.getText(vPass);

				invokeLogin(username, password);
			}
			break;
		}
	}

	/**
	 * The username is checked first, so when both fields are empty only the empty-username toast
	 * appears.
	 */
	private boolean validate() {
		boolean valid = false;
		EditText vUser = (EditText) findViewById(R.id.login_username);
		if (InputUtils.isEmpty(vUser)) {
			AppsUtils.showToast(this, R.string.login_incorrect_empty_username);
		} else {
			EditText vPass = (EditText) findViewById(R.id.login_password);
			if (InputUtils.isEmpty(vPass)) {
				AppsUtils.showToast(this, R.string.login_incorrect_empty_password);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	private void invokeLogin(String username, String password) {

		// The task holds a single LoginAction, which is why the callback reads the LoginResult at
		// index 0.
		ServiceTask tLoginTask = new ServiceTask(this, R.string.login_logging, new Action[] { new LoginAction(this) });
		tLoginTask.setCallback(new AsyncCallback<ServiceResult>() {
			public void onSuccess(ServiceResult result) {
				LoginResult loginResult = (LoginResult) result.getResult(0);
				// The server's message is shown whether or not the login succeeded.
				boolean loginSuccesful = loginResult.getValues().getLoginSuccesful();
				String welcomeMsg = loginResult.getValues().getWelcomeMsg();
				if (loginSuccesful) {
					// Credentials are saved only after the server accepts them, so a rejected
					// attempt never overwrites stored values.
					Preferences.setUser(LoginActivity.this, username);
					Preferences.setPassword(LoginActivity.this, password);
					AppsUtils.showToast(LoginActivity.this, welcomeMsg);
                    //Update Cache
                    Intent i = new Intent("UPDATE_CACHE_NOW");
                    // The cache-update broadcast is sent before leaving the screen, so receivers
                    // get it once per successful login.
                    sendBroadcast(i);
					goToHome();
				} else {
					AppsUtils.showToast(LoginActivity.this, welcomeMsg);
				}
			}

			// Both failure paths only show a toast and leave the user on the form to try again.
			public void onFailure(int statuscode, String content) {
				AppsUtils.showToast(LoginActivity.this, R.string.login_error_autentication);
			}

			public void onFailure(String title, String msg, Throwable caught) {
				AppsUtils.showToast(LoginActivity.this, msg);
			}
		});

		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = TelephonyMgr.getDeviceId(); // Requires
                                                    // READ_PHONE_STATE

        Param pUserName = new Param("user", username);
        Param pUserPass = new Param("pass", password);
        Param pDeviceId = new Param("id_dispositivo", szImei);
        // The parameters are passed in this order: device ID, user, then password.
        tLoginTask.execute(pDeviceId, pUserName, pUserPass);
	}

	private void goToHome() {
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		// The login screen is finished, so pressing back on Home does not return to it.
		finish();
	}

	/**
	 * Close the activity and send the shutdown signal to the Parking Service
	 */
	@Override
	public void onBackPressed() {
		// The parent call closes the activity first; the broadcast is then sent on the way out.
		super.onBackPressed();
		//Send Shutdown Signal
		Log.i(tag, "send shutdown signal to ParkingService");
		Intent i1 = new Intent("EXIT");
		sendBroadcast(i1);

	}

}
