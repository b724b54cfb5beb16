/*
 * Robolectric shadow for ContextImpl that keeps the implicit-service-intent check only when the
 * running application targets Lollipop or later, so a lower target can start a service by its
 * action alone.
 */
package tpc.mobile.inspectores;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: Android refuses an implicit service intent only from apps that target Lollipop or
 * later; Robolectric refuses it always. This app targets 19 and starts ParkingService by its action.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LegacyServiceStartShadow extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
