/*
 * Checks three groups of Utils helpers under Robolectric: the md5-based phone id, the broadcasts
 * that carry push and registration news, and the copies of arrays into lists.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Utils helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void idDelTelefono() {
		// md5 gives 32 lowercase hex digits; the phone id has the same form and is the same on a
		// second call.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
		String id = Utils.generatePhoneId();
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		assertEquals(id, Utils.generatePhoneId());
	}

	@Test
	public void avisosConSuAccion() {
		Application app = RuntimeEnvironment.getApplication();
		Utils.displayMessage(app, "mensaje", "abrir", "2", "9");
		Utils.finishRegistrationGCM(app, "reg");
		Utils.finishRegistrationServer(app, "ok");
		// Robolectric records the broadcasts in the order they were sent: the message, then GCM
		// registration, then server registration.
		List<Intent> avisos = shadowOf(app).getBroadcastIntents();
		Intent aviso = avisos.get(0);
		assertEquals(Utils.DISPLAY_MESSAGE_ACTION, aviso.getAction());
		assertEquals(Arrays.asList("mensaje", "abrir", "2", "9"), Arrays.asList(aviso.getStringExtra("mensaje"),
				aviso.getStringExtra("accion"), aviso.getStringExtra("tipo"), aviso.getStringExtra("local")));
		assertEquals(Utils.GCM_FINISH_REGISTRY_ACTION, avisos.get(1).getAction());
		// Both registration broadcasts carry their value under the same registration_id extra.
		assertEquals("reg", avisos.get(1).getStringExtra("registration_id"));
		assertEquals(Utils.SERVER_FINISH_REGISTRY_ACTION, avisos.get(2).getAction());
		assertEquals("ok", avisos.get(2).getStringExtra("registration_id"));
	}

	@Test
	public void arraysEnOrden() {
		// The mixed types keep their order in both list copies.
		Object[] a = {"b", 1, "a"};
		assertEquals(Arrays.asList(a), Utils.arrayToVector(a));
		assertEquals(Arrays.asList(a), Utils.arrayToArrayList(a));
	}
}
