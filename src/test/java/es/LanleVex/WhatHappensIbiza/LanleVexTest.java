/*
 * Tests the launcher activity. On start it updates the local tables from the test service, starts
 * push registration, asks for fine location and fills the carousel. Each home control then opens
 * its screen with the expected tipo and ids. Setup serves two sponsors, three venues, one DJ and
 * one party dated today in UTC, denies location and waits for the carousel before the tests run.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMBaseIntentService;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity, its update, push registration, controls and carousel. */
@RunWith(RobolectricTestRunner.class)
public class LanleVexTest {

	private ServicioDePrueba servicio;
	private LanleVex home;
	private LinearLayout carrusel;

	@Before
	public void arrancar() throws Exception {
		String act = "2025-05-01 10:00:00";
		servicio = new ServicioDePrueba()
				// only sponsors with a web, and venues with a web and carrusel=1, go in the carousel
				.tabla("SPONSORS", "1\tBebidas\tbebidas.example\t\t\t1\t" + act, "2\tSin web\t\t\t\t0\t" + act)
				.tabla("LOCALES", local(1, "Club", "club.example", 1), local(2, "Bar", "bar.example", 0), local(3, "Cala", "", 1))
				.tabla("DJS", "5\tDJ\t\t\t\t\t\t\t" + act)
				.tabla("FIESTAS", "7\t1\tHoy\t\t\t\t\t23:00\t06:00\t" + LocalDate.now(ZoneOffset.UTC) + "\t\t\t0\t\t" + act)
				.arrancar();
		// a new user, who has not answered yet
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		home = Robolectric.buildActivity(LanleVex.class).setup().get();
		carrusel = (LinearLayout) home.findViewById(R.id.layoutCarrusel);
		// the carousel task runs after the update task: once it shows, the update is done
		ServicioDePrueba.esperar(() -> carrusel.getChildCount() > 0);
	}

	@After
	public void parar() {
		servicio.parar();
	}

	/**
	 * Builds a venue row with web as field 6 and carrusel as field 17. For example, local(1,
	 * "Club", "club.example", 1) gives a venue that goes in the carousel.
	 */
	private static String local(int id, String nombre, String web, int carrusel) {
		return id + "\t" + nombre + "\t\t\t\t" + web + "\t\t\t0\t38.9\t1.4\t0\t\t\t1\t\t" + carrusel + "\t1\t0\t2025-05-01 10:00:00";
	}

	@Test
	public void arrancaActualizaRegistraYMuestraElCarrusel() {
		// The start-up update stored the served party 7 locally.
		assertEquals("[7]", Arrays.toString(Pool.getWorker().getIdsFromTable("FIESTAS")));
		// Registration is started as a service intent carrying a registration id.
		Intent registro = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registro.getComponent().getClassName());
		assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registro.getAction());
		assertNotNull(registro.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID));
		// the location that What's around needs is asked for
		assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(home).getLastRequestedPermission().requestedPermissions);

		// Two items appear: sponsor Bebidas, then venue Club. Sin web, Bar (carrusel 0) and Cala
		// (no web) are left out.
		assertEquals(2, carrusel.getChildCount());
		assertEquals("Bebidas", ((Button) carrusel.getChildAt(0)).getText().toString());
		assertEquals("Club", ((Button) carrusel.getChildAt(1)).getText().toString());
		// The sponsor item opens ActividadSponsor with idSponsor 1, and the venue item opens Local
		// with idLocal 1.
		carrusel.getChildAt(0).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(ActividadSponsor.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("idSponsor", -1));
		carrusel.getChildAt(1).performClick();
		i = shadowOf(home).getNextStartedActivity();
		assertEquals(Local.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("idLocal", -1));
	}

	/**
	 * Clicks a home control and checks the screen it started and its tipo extra, where -1 means no
	 * tipo was put.
	 */
	private Intent pulsar(int boton, Class<?> pantalla, int tipo) {
		home.findViewById(boton).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(pantalla.getName(), i.getComponent().getClassName());
		assertEquals(tipo, i.getIntExtra("tipo", -1));
		return i;
	}

	@Test
	public void cadaControlAbreSuPantalla() {
		// Today opens a party list with esWT 1 and only party 7, the one dated today in UTC.
		Intent hoy = pulsar(R.id.buttonHoy, MuestraLista.class, 4);
		assertEquals(1, hoy.getIntExtra("esWT", -1));
		assertEquals(Arrays.asList(7), hoy.getSerializableExtra("datos"));
		// What's around, the search screen and the shop are started without a tipo.
		pulsar(R.id.buttonWhatAround, WhatAround.class, -1);
		pulsar(R.id.buttonBuscador, Buscador.class, -1);
		// DJs use tipo 1 and venues tipo 2. Every venue is listed, including the two left out of
		// the carousel, and notifications use tipo 5.
		assertEquals(Arrays.asList(5), pulsar(R.id.buttonDjs, MuestraLista.class, 1).getSerializableExtra("datos"));
		assertEquals(Arrays.asList(1, 2, 3), pulsar(R.id.buttonLocales, MuestraLista.class, 2).getSerializableExtra("datos"));
		pulsar(R.id.buttonTiendas, ActividadTienda.class, -1);
		pulsar(R.id.buttonNotificaciones, MuestraLista.class, 5);
	}
}
