/*
 * Checks the notification screen: it lists the venues that can notify, shows unchecked the ones
 * the service holds as excluded for this phone, and on pause sends the unchecked ids as a
 * comma-separated string. The service starts with venue 5 excluded. The test first pauses a screen
 * whose load is held back, then twice opens, edits and pauses the screen, waiting each time for
 * the string the service stored.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The notification list (MuestraLista tipo 5) and the exclusion string it sends. */
@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

	ServicioDePrueba servidor;
	/**
	 * The screen opened by abrir and paused by salir.
	 */
	ActivityController<MuestraLista> pantalla;

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void exclusionesCargadasYEnviadas() throws Exception {
		servidor = new ServicioDePrueba().tabla("LOCALES", local(3, "Alfa", 1), local(5, "Beta", 1), local(7, "Gamma", 1), local(8, "Delta", 0)).arrancar();
		// The phone id keys this user's exclusions in the service.
		String usuario = Utils.generatePhoneId();
		servidor.servicio.exclusiones.put(usuario, "5");
		LanleVex home = Robolectric.buildActivity(LanleVex.class).setup().get();
		// Venues 3, 5 and 7 notify; Delta, seeded with notifica 0, does not.
		ServicioDePrueba.esperar(() -> Pool.getWorker().getLocalesNotificables().length == 3);
		home.findViewById(R.id.buttonNotificaciones).performClick();
		Intent lista = shadowOf(home).getNextStartedActivity();

		// paused before its list has loaded (the load held back), the screen sends nothing
		CountDownLatch retenida = ServicioDePrueba.retener();
		Robolectric.buildActivity(MuestraLista.class, lista).setup().pause();
		// Releases the held load so the screens opened next can load.
		retenida.countDown();

		// 5 was excluded earlier: unchecked; the user excludes 3 and 7 and lets 5 notify again
		ListView l = abrir(lista);
		assertEquals("Delta does not notify", 3, l.getAdapter().getCount());
		assertTrue(caja(l, 3).isChecked() && !caja(l, 5).isChecked() && caja(l, 7).isChecked());
		// Each click toggles a box: 3 and 7 become unchecked and 5 checked, so the excluded set
		// sent is "3,7".
		caja(l, 3).performClick();
		caja(l, 7).performClick();
		caja(l, 5).performClick();
		salir(usuario, "3,7");

		// reopened, the service's exclusions show unchecked; checking both sends none
		l = abrir(lista);
		assertTrue(!caja(l, 3).isChecked() && caja(l, 5).isChecked() && !caja(l, 7).isChecked());
		caja(l, 3).performClick();
		caja(l, 7).performClick();
		// With every box checked, the string sent is empty.
		salir(usuario, "");
	}

	private ListView abrir(Intent lista) throws Exception {
		pantalla = Robolectric.buildActivity(MuestraLista.class, lista).setup();
		ListView l = (ListView) pantalla.get().findViewById(R.id.list);
		ServicioDePrueba.esperar(() -> l.getAdapter() != null);
		return l;
	}

	private void salir(String usuario, String enviado) throws Exception {
		pantalla.pause();
		// Waits until the service has stored exactly the expected string for this phone.
		ServicioDePrueba.esperar(() -> enviado.equals(servidor.servicio.exclusiones.get(usuario)));
	}

	/**
	 * Finds a row's check box by its content description, which holds the venue id; returns null
	 * when no row matches.
	 */
	private static CheckBox caja(ListView l, int idLocal) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			CheckBox c = (CheckBox) l.getAdapter().getView(i, null, l).findViewById(R.id.checkBoxFila);
			if (c.getContentDescription().toString().equals("" + idLocal))
				return c;
		}
		return null;
	}

	static String local(int id, String nombre, int notifica) {
		// The row is written with '|' for readability and turned into tabs; notifica fills the
		// column that decides whether the venue is listed.
		return (id + "|" + nombre + "||||web.example|||0|38.9|1.4|0|Club|Club|1||1|" + notifica + "|0|2025-05-01 10:00:00").replace('|', '\t');
	}
}
