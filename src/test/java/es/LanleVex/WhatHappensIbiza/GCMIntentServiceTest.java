/*
 * Tests push registration with the test service and which screen each push notification opens.
 * Setup serves four venues and five parties, icons for venues 1 to 3 and a poster for party 3. The
 * abre helper delivers a push intent to GCMIntentService and waits for its single notification. It
 * returns the intent saved in that notification's content PendingIntent, so each assertion maps a
 * push's accion and local extras to a screen.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registration for pushes and the screen a push opens. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	ServicioDePrueba servidor;
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The notification manager whose active notifications abre reads.
	 */
	NotificationManager avisos = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void arrancar() throws Exception {
		// venues: 1 premium, 2 normal, 3 priority 4, 4 without an icon; party n at venue n, party 4 at venue 2, party 5 at venue 4
		servidor = new ServicioDePrueba().tabla("LOCALES", NotificacionesTest.local(1, "Faro", 0).replace("\t1.4\t0\t", "\t1.4\t1\t"),
				NotificacionesTest.local(2, "Azul", 0), NotificacionesTest.local(3, "Cala", 0).replace("Club\t1\t", "Club\t4\t"), NotificacionesTest.local(4, "Oscuro", 0));
		// Parties 1 to 3 are at venues 1 to 3, and each of those venues gets an icon; venue 4 gets
		// none.
		for (int n = 1; n <= 3; n++)
			servidor.imagen("img/locales/icono_local_" + n + ".png").tabla("FIESTAS", n + "\t" + n + "\tParty " + n + "\tT\tT\ti\ti\t23:00\t06:00\t2025-06-01\t50\t\t0\t\t2025-05-10 12:00:00");
		// Only party 3's poster is served, and its push is expected to open that poster full
		// screen.
		servidor.imagen("img/fiestas/cartel_3.jpg").tabla("FIESTAS", "4\t2\tParty 4\tT\tT\ti\ti\t23:00\t06:00\t2025-06-01\t50\t\t0\t\t2025-05-10 12:00:00",
				"5\t4\tParty 5\tT\tT\ti\ti\t23:00\t06:00\t2025-06-01\t50\t\t0\t\t2025-05-10 12:00:00").arrancar();
	}

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void registroYPantallaDeCadaMensaje() throws Exception {
		LanleVex home = Robolectric.buildActivity(LanleVex.class).setup().get();
		// Building the home screen starts the registration service. The test then runs that intent
		// through GCMIntentService.
		Intent registro = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registro).create().startCommand(0, 1);
		// The test service's users then map this phone's id to the registration id that was sent.
		ServicioDePrueba.esperar(() -> Pool.isRegistrado() == 1);
		assertEquals(registro.getStringExtra("registration_id"), servidor.servicio.usuarios.get(Utils.generatePhoneId()));
		// a resend with no registration id is refused
		Pool.setRegistrationID(null);
		Robolectric.buildService(GCMIntentService.class).create().get().registrar();
		ServicioDePrueba.esperar(() -> Pool.isRegistrado() == 0);
		ServicioDePrueba.esperar(() -> ((ViewGroup) home.findViewById(R.id.layoutCarrusel)).getChildCount() == 4);

		// A push with no action and no venue opens the home screen, and a venue alone opens that
		// venue.
		assertEquals(LanleVex.class.getName(), abre(null, null).getComponent().getClassName());
		Intent local = abre(null, "2");
		assertEquals(Local.class.getName(), local.getComponent().getClassName());
		assertEquals(2, local.getIntExtra("idLocal", 0));
		// an action other than a party opens the venue too
		assertEquals(Local.class.getName(), abre("promocion_1", "2").getComponent().getClassName());
		// Party 1 is at the premium venue 1, so it opens PartyPremium. Party 2 is at the normal
		// venue 2, so it opens Party.
		Intent premium = abre("fiesta_1", null);
		assertEquals(PartyPremium.class.getName(), premium.getComponent().getClassName());
		assertEquals(1, premium.getIntExtra("idFiesta", 0));
		Intent party = abre("fiesta_2", "2");
		assertEquals(Party.class.getName(), party.getComponent().getClassName());
		assertEquals(2, party.getIntExtra("idFiesta", 0));
		// Parties 4 and 5, at venue 2 and at the icon-less venue 4, still open with their own ids.
		assertEquals(4, abre("fiesta_4", null).getIntExtra("idFiesta", 0));
		assertEquals(5, abre("fiesta_5", null).getIntExtra("idFiesta", 0));
		// Party 3's push opens the poster rather than the party. The intent is not flagged as an
		// ad and carries the served poster bytes.
		Intent cartel = abre("fiesta_3", null);
		assertEquals(ImagenFullScreen.class.getName(), cartel.getComponent().getClassName());
		assertFalse(cartel.getBooleanExtra("anuncio", true));
		assertArrayEquals(Files.readAllBytes(new File(servidor.carpeta, "img/fiestas/cartel_3.jpg").toPath()), cartel.getByteArrayExtra("imagen"));
	}

	// A push as GCM delivers it; returns what tapping its notification opens.
	private Intent abre(String accion, String local) throws Exception {
		// The notifications are cleared first, so the single active notification is the one from
		// this push.
		avisos.cancelAll();
		// Uses the GCM receive action with tipo 1. A null accion or local is put as a null extra.
		Intent mensaje = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("mensaje", "Hoy").putExtra("tipo", "1").putExtra("accion", accion).putExtra("local", local);
		Robolectric.buildService(GCMIntentService.class, mensaje).create().startCommand(0, 1);
		ServicioDePrueba.esperar(() -> avisos.getActiveNotifications().length == 1);
		// The notification's content PendingIntent is unwrapped into the activity intent it would
		// start.
		return shadowOf(avisos.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
	}
}
