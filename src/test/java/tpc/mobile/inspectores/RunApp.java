/*
 * Runs the app end to end in one test. The sample data is copied over the data file, and the
 * launcher activity is resolved from the package manager and built. startServices runs the service
 * it asked for, and the activity it then starts is built with its visible texts printed. print
 * walks the view tree depth first, printing each shown text view with its hint.
 */
package tpc.mobile.inspectores;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's run example, which the test command leaves out: the stand-in server on the sample
 * data of stubs/, the app started from its launcher on Robolectric, the host's part (the service
 * the app asks for, the main looper), and the screen the app then shows printed.
 */
public class RunApp extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		// REPLACE_EXISTING is needed because the data path may already hold a file.
		Files.copy(Paths.get("stubs/data.txt"), data, StandardCopyOption.REPLACE_EXISTING);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
		// The class comes from the launcher resolution rather than being named, so the run follows
		// whatever the manifest declares.
		Activity splash = Robolectric.buildActivity((Class<Activity>) Class.forName(info.activityInfo.name), launcher).setup().get();
		startServices();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
				.setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A text view is printed and not descended into; EditText and Button count as text views
		// too, and isShown skips views hidden by any parent.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
