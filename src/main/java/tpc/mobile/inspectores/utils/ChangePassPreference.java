/*
 * An EditTextPreference with persistence turned off. The entered text reaches the change listener,
 * but the preference itself never writes it to SharedPreferences.
 */
package tpc.mobile.inspectores.utils;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Asks for the new password and hands it to the change listener as a String. It keeps nothing
 * itself: the password is saved only when the server accepts the change.
 */
public class ChangePassPreference extends EditTextPreference {

	public ChangePassPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPersistent(false);
	}

}
