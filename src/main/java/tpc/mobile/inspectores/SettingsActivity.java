/*
 * Loads the settings screen from R.xml.settings and adds custom handling to two of its
 * preferences. The font size entry accepts only digits, and a value from 1 to 10 is stored
 * zero-based through Preferences. The password entry starts a ServiceTask that runs
 * ChangePasswordAction with the stored user, the stored password and the new one. The stored
 * password is replaced only when the server reports status 0. Both preferences are found by key,
 * so those keys must exist in the XML with the types used in the casts.
 */
package tpc.mobile.inspectores;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Display;
import android.widget.EditText;

import tpc.mobile.inspectores.services.api.ChangePasswordAction;
import tpc.mobile.inspectores.services.api.ChangePasswordResult;
import tpc.mobile.inspectores.services.core.Action;
import tpc.mobile.inspectores.services.core.AsyncCallback;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceResult;
import tpc.mobile.inspectores.services.core.ServiceTask;
import tpc.mobile.inspectores.utils.AppsUtils;
import tpc.mobile.inspectores.utils.ChangePassPreference;
import tpc.mobile.inspectores.utils.Preferences;

/**
 * Es responsable de cargar XML de configuracion y comportamiento de
 * la configuracion, validando la fuente, y el cambio de password.
 */
public class SettingsActivity extends PreferenceActivity {

    protected static final String TAG = "SettingsActivity";
    private EditTextPreference pFontSizePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is locked to whichever side is longer when the activity is created, so a
        // square screen (width equal to height) ends up in portrait.
        Display display = getWindowManager().getDefaultDisplay();
        int width =display.getWidth();
        int height =display.getHeight();

        if(width>height)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        // findPreference returns null for an unknown key, and the cast requires this key to be
        // declared as an EditTextPreference in R.xml.settings.
        pFontSizePref = (EditTextPreference) findPreference("setting_font_size");

        final EditText input = pFontSizePref.getEditText();
        // The digit-only key listener and phone input type only limit typing; the change listener
        // below still checks the text, because it can arrive by other means.
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setSingleLine(true);

        // Returning false leaves the click unhandled, so the preference still opens its edit
        // dialog as usual.
        pFontSizePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });

        pFontSizePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = newValue.toString();
                boolean success = false;

                // Only 1 to 10 is accepted, and it is stored zero-based: "7" is saved as 6. The
                // digit and length checks run first so Integer.valueOf is never reached with
                // letters, an empty string or a number beyond the int range.
                if (containsOnlyNumbers(value) && value.length() < 10 && Integer.valueOf(value) > 0 && Integer.valueOf(value) <= 10) {
                    Preferences.setFontSize(getApplicationContext(), Integer.valueOf(value) - 1);
                    success = true;
                } else {
                    AppsUtils.showToast(SettingsActivity.this, R.string.settings_fonts_invalid);
                    success = false;
                }
                // Returning false makes the preference discard the entered text. Returning true
                // lets it persist its own copy under "setting_font_size", next to the zero-based
                // value saved by Preferences.setFontSize.
                return success;
            }
        });

        ChangePassPreference cPassPref = (ChangePassPreference) findPreference("setting_password");

        cPassPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return false;
            }
        });

        cPassPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String username = Preferences.getUser(SettingsActivity.this);
                // The current password sent to the server is the one kept in Preferences, not one
                // typed by the user.
                String oldpassword = Preferences.getPassword(SettingsActivity.this);
                String newpassword = (String) newValue;

                invokeChangePass(username, oldpassword, newpassword);
                // True is returned before the server answers, so the preference accepts the new
                // value even if the change later fails.
                return true;
            }
        });
    }

    /**
     * Character.isDigit also accepts non-ASCII Unicode digits, and Integer.valueOf parses those
     * too, so such input passes all the checks.
     */
    private boolean containsOnlyNumbers(String str) {

        //It can't contain only numbers if it's empty...
        if (str.length() < 1)
            return false;

        for (int i = 0; i < str.length(); i++) {

            //If we find a non-digit character we return false.
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }

        return true;
    }


    private void invokeChangePass(final String username, final String oldpassword, final String newpassword) {
        // The task holds a single action, so index 0 in the ServiceResult is the
        // ChangePasswordResult.
        ServiceTask tChangePassTask = new ServiceTask(this,
                R.string.login_logging,
                new Action[]{new ChangePasswordAction(this)});

        tChangePassTask.setCallback(new AsyncCallback<ServiceResult>() {

            @Override
            public void onSuccess(ServiceResult result) {
                ChangePasswordResult cResult = (ChangePasswordResult) result.getResult(0);

                // Status 0 is the only outcome that saves the new password; any other status
                // leaves the stored one unchanged.
                if (cResult.getStatus() == 0) {
                    Preferences.setPassword(SettingsActivity.this, newpassword);
                    AppsUtils.showToast(SettingsActivity.this, R.string.settings_password_changed);
                } else {
                    AppsUtils.showToast(SettingsActivity.this, R.string.settings_error_change_pass);
                }

            }

            @Override
            public void onFailure(int status, String errors) {
                AppsUtils.showToast(SettingsActivity.this, R.string.settings_error_change_pass);
            }

            @Override
            public void onFailure(String title, String errors, Throwable caught) {
                // Unlike the status-based failure, this overload shows the error text it receives
                // instead of a fixed message.
                AppsUtils.showToast(SettingsActivity.this, errors);
            }
        });

        Param pUserName = new Param("user", username);
        Param pOldPass = new Param("pass_actual", oldpassword);
        Param pNewPass = new Param("pass_nuevo", newpassword);

        tChangePassTask.execute(pNewPass, pUserName, pOldPass);
    }
}
