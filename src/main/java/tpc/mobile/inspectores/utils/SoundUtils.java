package tpc.mobile.inspectores.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import tpc.mobile.inspectores.R;

public class SoundUtils {
	
	private static final String TAG = "SoundUtils";

	public static enum SoundType {
		DING, DING3
	}

	/**
	 * Each call builds a new player for the chosen raw sound, released once it has played; the
	 * reassigned parameter does not reach the caller.
	 */
	public static void play(Context ctx, MediaPlayer audioPlayer, SoundType sound) {
		int audio = -1;
		switch (sound) {
		case DING:
			audio = R.raw.ding;
			break;
		case DING3:
			audio = R.raw.ding3;
			break;
		default:
			break;
		}
		try {

			audioPlayer = MediaPlayer.create(ctx, audio);

			// create() returns null when the resource cannot be prepared; then playback is skipped
			// and only logged.
			if (audioPlayer!=null) {
				audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				audioPlayer.start();
			}
			else {
				Log.i(TAG, "The audioPlayer reference was lost, disabling audio");
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "Error en el start del audioPlayer. Illegal State");
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e(TAG, "An error ocurred when play aduio");
			e.printStackTrace();
		}
	}
}
