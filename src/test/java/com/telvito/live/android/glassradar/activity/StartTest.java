/*
 * Checks that the splash screen, with no sign-in done in the test, hands over to the login screen.
 * It then checks that the login screen, built from the splash screen's own intent, shows both its
 * username and password fields.
 */
package com.telvito.live.android.glassradar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.telvito.live.android.glassradar.AppTestBase;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void splashWithNothingStoredRoutesToLoginWithItsFields() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GlassRadarApp);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

		Intent next = waitForNextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Building login from the intent the splash sent, not a bare one, tests the screen as the
		// splash actually opens it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.edtUsername).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.edtPassword).getVisibility());
	}
}
