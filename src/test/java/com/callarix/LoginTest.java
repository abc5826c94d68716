package com.callarix;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import ar.com.callarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logsInWithAnAtInTheUserName() {
		HomeScreenWithNav home = Stand.login("juan.perez@example.com", "Clave123");
		assertEquals("Juan Pérez", ((TextView) home.findViewById(R.id.tvFullname)).getText().toString());
	}
}
