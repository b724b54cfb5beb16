/*
 * Splash screen that logs in with stored credentials once two separate conditions hold: a progress
 * animation finishes, and ParkingService broadcasts a successful INIT. Each condition sets its
 * flag and then calls start(), which goes on only when both are set, so their order does not
 * matter. With no stored credentials, or after a failed login, it opens LoginActivity. After a
 * successful login it broadcasts UPDATE_CACHE_NOW and opens HomeActivity. An update broadcast
 * instead offers to download and open a newer package.
 */
package tpc.mobile.inspectores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import tpc.mobile.inspectores.services.api.LoginAction;
import tpc.mobile.inspectores.services.api.LoginResult;
import tpc.mobile.inspectores.services.core.Action;
import tpc.mobile.inspectores.services.core.AsyncCallback;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceResult;
import tpc.mobile.inspectores.services.core.ServiceTask;
import tpc.mobile.inspectores.utils.AppsUtils;
import tpc.mobile.inspectores.utils.DownloadFileTask;
import tpc.mobile.inspectores.utils.DownloadFileTask.OnDownloadListener;
import tpc.mobile.inspectores.utils.FileUtils;
import tpc.mobile.inspectores.utils.Preferences;
import tpc.mobile.inspectores.utils.TypefaceUtils;

public class InspectoresActivity extends Activity {

	/**
	 * These ids are passed to showDialog and chosen between in onCreateDialog.
	 */
	protected static final int DIALOG_EXIT = 0;
	protected static final int DIALOG_UPDATE_APP = 1;
	private static final String tag = "InspectoresActivity";
	
	private ProgressBar mProgress;
	/**
	 * Counts from 0 to 100. The progress thread writes it, and runnables posted to the main thread
	 * read it.
	 */
	private int mProgressStatus = 0;
	private Handler mHandler = new Handler();
	/**
	 * One of the two flags start() needs. It is set on the main thread when the animation ends.
	 */
	private boolean mFinishProgress = false;
	/**
	 * The other flag start() needs. It is set on the main thread by a successful INIT broadcast.
	 */
	private boolean mFinishConfig = false;
	private String mErrorTitle;
	private String mErrorMsg;
	/**
	 * Kept so a new login attempt, or destroying the screen, can cancel the task still running.
	 */
	private ServiceTask tLoginTask;
	private DownloadFileTask mDownloadTask;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Forzamos orientación de la pantalla.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); 
		int height = display.getHeight(); 
		// The orientation is fixed to whichever side is longer at launch, e.g. 800×480 locks
		// landscape.
		if(width > height) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		// Mostramos la barra de progreso.
		mProgress = (ProgressBar)findViewById(R.id.splash_progress);
		TextView vWelcomeMsg = (TextView)findViewById(R.id.splash_welcome_msg);
		vWelcomeMsg.setTypeface(TypefaceUtils.helveticaNeue(this));
		
		mFinishProgress = false;
		mFinishConfig = false;
		
		// Iniciamos la barra de progreso en un Thread con la tarea asíncrona.
		new Thread(new Runnable() {
			public void run() {
				// Each pass sleeps 25 ms in doWork and adds one, so the bar fills in about 100
				// passes, roughly 2.5 s. View updates are posted through mHandler because views
				// must be changed on the main thread.
				while (mProgressStatus < 100) {
					mProgressStatus = doWork();
					mHandler.post(new Runnable() {
						public void run() {
							mProgress.setProgress(mProgressStatus);
						}
					});
				}

				// The flag is set and start() called on the main thread, the same thread that runs
				// receiverInit, so both flags are checked on one thread.
				runOnUiThread(new Runnable() {
					public void run() {
						mFinishProgress = true;
						start();
					}
				});
			}
		}).start();
		
		// Nos preparamos para recibir los eventos de inicio ParkingService.
    	registerReceiver(receiverInit, new IntentFilter("INIT"));
    	
    	// Nos preparamos para recibir los eventos de actualizar la app.
		registerReceiver(receiverUpdateApp, new IntentFilter("UPDATE_APP_T2PARKING"));
		
		// Iniciamos el servicio de la aplicación.
		Log.i(tag, "start ParkingService");
		startService(new Intent(ParkingService.class.getName()));
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		
		if(receiverInit != null) {
			unregisterReceiver(receiverInit);
		}
		
		if(receiverUpdateApp != null) {
			unregisterReceiver(receiverUpdateApp);
		}
		
		if(tLoginTask != null) {
			tLoginTask.cancel(true);
		}
	}
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the splash with back sends the same EXIT shutdown signal that HomeActivity
		// sends.
		Intent exitIntent = new Intent("EXIT");
		sendBroadcast(exitIntent);
	}
	
	private synchronized void start() {
		// Example: INIT arrives at 1 s and waits with its flag set; at about 2.5 s the animation
		// ends and login runs. isFinishing stops a login after the activity has begun closing.
		if(mFinishProgress && mFinishConfig && !isFinishing()) {
			login();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private int doWork() {
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Increments the shared counter itself; the caller's assignment then stores the same value
		// again.
		return ++mProgressStatus;
	}

	private void login() {
		final String username = Preferences.getUser(this);
		final String password = Preferences.getPassword(this);
		// A null user or password sends the user straight to the login screen with no network
		// call. This covers credentials never saved, or cleared by onLoginFail.
		if(username == null || password == null) {
			goToLogin();
		} else {
			invokeLogin(username, password);
		}
	}

	private void invokeLogin(final String username, final String password) {
		// The earlier task is cancelled so only one login callback can act.
		if(tLoginTask != null) {
			tLoginTask.cancel(true);
		}
		
		tLoginTask = new ServiceTask(this, new Action[] { new LoginAction(this) });
		tLoginTask.setCallback(new AsyncCallback<ServiceResult>() {
			@Override
			public void onSuccess(ServiceResult result) {
				LoginResult loginResult =  (LoginResult)result.getResult(0);
				boolean loginSuccesful = loginResult.getValues().getLoginSuccesful();
				String welcomeMsg = loginResult.getValues().getWelcomeMsg();
				
				// The credentials are saved on any server answer, then cleared again by
				// onLoginFail when the login flag is false.
				Preferences.setUser(InspectoresActivity.this, username);
				Preferences.setPassword(InspectoresActivity.this, password);
				
				if (loginSuccesful) {
					
					AppsUtils.showToast(InspectoresActivity.this, welcomeMsg);
					
					Intent intent = new Intent("UPDATE_CACHE_NOW");
					sendBroadcast(intent);
					
					goToHome();
					
				} else {
					AppsUtils.showToast(InspectoresActivity.this, welcomeMsg);
					onLoginFail();
				}
			}

			@Override
			public void onFailure(int status, String errors) {
				AppsUtils.showToast(InspectoresActivity.this, R.string.login_error_autentication);
				onLoginFail();
			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				AppsUtils.showToast(InspectoresActivity.this, msg);
				onLoginFail();
			}
			
			// Clears both credentials so the next launch's login() goes to LoginActivity instead
			// of retrying them.
			public void onLoginFail() {
				Preferences.setUser(InspectoresActivity.this, null);
				Preferences.setPassword(InspectoresActivity.this, null);
				goToLogin();
			}
		});
		
		TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();

		Param pUserName = new Param("user", username);
		Param pUserPass = new Param("pass", password);
		Param pDeviceId = new Param("id_dispositivo", szImei);
		tLoginTask.execute(new Param[] { pDeviceId, pUserName, pUserPass });
	}
	
	private void goToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);	
		startActivity(intent);
		// finish removes the splash from the back stack, so pressing back on the next screen does
		// not return here.
		finish();
	}
	
	private void goToHome() {
		
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	private BroadcastReceiver receiverInit = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The title and message are stored first so onCreateDialog can read them when
			// showDialog builds the exit dialog.
			mErrorTitle = intent.getStringExtra("key_error_title");
			mErrorMsg = intent.getStringExtra("key_error_msg");
			// A missing extra defaults to false and is treated as a successful start.
			boolean fail = intent.getBooleanExtra("key_init_fail", false);
			if(fail) {
				showDialog(DIALOG_EXIT);
			} else {
				mFinishConfig = true;
				start();
			}
		}
	};
	
	private BroadcastReceiver receiverUpdateApp = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showDialog(DIALOG_UPDATE_APP);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EXIT:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(mErrorTitle);
			builder.setMessage(mErrorMsg);
			builder.setPositiveButton(R.string.splash_close_app_btn, new OnClickListener() {
				@Override
		    	public void onClick(DialogInterface arg0, int arg1) {
					// Closing sends EXIT for the service and then finishes this activity.
					Intent intent = new Intent("EXIT");
					sendBroadcast(intent);
					finish();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_UPDATE_APP:
			AlertDialog.Builder uaBuilder = new AlertDialog.Builder(this);
			uaBuilder.setTitle(R.string.update_app_dialog_title);
			uaBuilder.setMessage(R.string.update_app_dialog_msg);
			uaBuilder.setPositiveButton(R.string.update_app_dialog_btn, new OnClickListener() {
				@Override
		    	public void onClick(DialogInterface arg0, int arg1) {
					downloadNewVersion();
				}
			});
			dialog = uaBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	protected void downloadNewVersion() {
		ParkingApplication app = (ParkingApplication)getApplication();
		int serverVersionCode = app.getServerVersionCode();
		
		// Downloads only when the server's version code is above the installed one. For server 12
		// and installed 11, the file name is built from 12 as the prefix, then 12, then ".apk".
		if(serverVersionCode > AppsUtils.getVersion(this)) {
			final String fileName = "T2Parking_vc_" + serverVersionCode + ".apk";
			String url = "https://apps.vendor.example/android/" + fileName;
			download(url, fileName);
		} else {
			Log.w(tag, "The version code of current version is same o higher of server versionCode");
		}
	}
	
	private void download(String url, final String fileName) {
		String title = getString(R.string.update_app_progress_title);
		String msg = getString(R.string.update_app_progress_msg);
		mDownloadTask = new DownloadFileTask(this, title, msg);
		mDownloadTask.setOnDownloadListener(new OnDownloadListener() {
			// When the download succeeds, the saved file is opened by the same name it was
			// downloaded under. The app then broadcasts EXIT and closes.
			@Override
			public void setResult(String result) {
				FileUtils.openApkFile(InspectoresActivity.this, fileName);
				Intent intent = new Intent("EXIT");
				sendBroadcast(intent);
				finish();
			}
			
			@Override
			public void onError(String errorMsg) {
				// When the download fails, only a toast shows and the splash stays open.
				Toast.makeText(InspectoresActivity.this, R.string.update_app_error, Toast.LENGTH_LONG).show();
			}
		});
		mDownloadTask.execute(new String[] { url, fileName } );
	}
	
}
