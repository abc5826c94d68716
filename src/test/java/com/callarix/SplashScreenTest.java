/*
 * Checks that each choice on the splash screen starts its own screen, while the splash, and the
 * login screen opened first, stay open below.
 */
package com.callarix;

import static org.junit.Assert.assertEquals;

import ar.com.callarix.R;

import com.callarix.tma.activity.LoginNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void eachChoiceOpensItsFlowAndStaysBelow() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);

		Stand.tap(splash, R.id.btnMiCuenta);
		LoginScreen login = Stand.next(splash, LoginScreen.class);
		assertEquals(false, splash.isFinishing());

		Stand.tap(splash, R.id.btnFacturacionYPagos);
		// The second choice starts LoginNewActivity from the splash, with no login needed first.
		Stand.next(splash, LoginNewActivity.class);
		assertEquals(false, splash.isFinishing());
		assertEquals(false, login.isFinishing());
	}
}
