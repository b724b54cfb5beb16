/*
 * Reads EditText content without surrounding blanks, so a field of only spaces counts as empty.
 */
package tpc.mobile.inspectores.utils;

import android.widget.EditText;

public class InputUtils {

	/**
	 * The field's text without surrounding blanks.
	 */
	public static String getText(EditText field) {
		return field.getText().toString().trim();
	}

	public static boolean isEmpty(EditText field) {
		return getText(field).length() == 0;
	}
}
