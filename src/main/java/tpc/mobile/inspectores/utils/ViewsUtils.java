/*
 * Shortcuts for setVisibility. invisible keeps the view's space in the layout.
 */
package tpc.mobile.inspectores.utils;

import android.view.View;

public class ViewsUtils {

	public static void visible(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void invisible(View view) {
		view.setVisibility(View.INVISIBLE);
	}
}
