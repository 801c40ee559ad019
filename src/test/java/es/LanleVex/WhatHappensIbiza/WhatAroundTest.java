/*
 * Tests the map of parties that are on now. Setup serves two venues, one of them premium, and
 * three parties, then syncs every table. The test opens the map from the home screen and checks
 * its markers and where a tap on an info window leads. The helpers fiesta and local build the
 * tab-separated service rows.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhatAroundTest {

	ServicioDePrueba servicio;

	/** A party row at the venue, from an hour before now plus horas to two hours after, in UTC as SQLite's now. */
	static String fiesta(int id, int local, int horas) {
		// Example at 12:30 UTC with horas 0: the start's date, 11:30 to 14:30. With horas 48 the
		// party is two days ahead. Only the end's time is kept, so a party ending past midnight
		// ends before it starts.
		long t = System.currentTimeMillis() + horas * 3600000L;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd\tHH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String[] inicio = f.format(t - 3600000L).split("\t");
		String fin = f.format(t + 2 * 3600000L).split("\t")[1];
		return id + "\t" + local + "\tFiesta " + id + "\t\t\t\t\t" + inicio[1] + "\t" + fin + "\t" + inicio[0] + "\t\t\t0\t\t2025-05-10 12:00:00";
	}

	static String local(int id, String nombre, int premium, String lat) {
		// Builds a venue row with longitude 1.43 and the premium flag; the latitude is what tells
		// the markers apart.
		return id + "\t" + nombre + "\t\t\t0\t\t\t\t0\t" + lat + "\t1.43\t" + premium + "\t\t\t1\t\t0\t0\t0\t2025-05-01 10:00:00";
	}

	@Before
	public void arrancar() throws Exception {
		servicio = new ServicioDePrueba().tabla("LOCALES", local(1, "Club Faro", 1, "38.9"), local(2, "Terraza", 0, "38.8"))
				.tabla("FIESTAS", fiesta(1, 1, 0), fiesta(2, 2, 0), fiesta(3, 1, 48)).arrancar();
		// Syncs every table first, so the map reads local data as soon as it opens.
		Pool.getWorker().comprobarUpdatesNoAsync();
	}

	@After
	public void parar() {
		servicio.parar();
	}

	@Test
	public void marcadorPorFiestaDeAhoraYSuVentana() {
		LanleVex home = Robolectric.buildActivity(LanleVex.class).get();
		home.lanzarWhatAround(null);
		WhatAround wa = Robolectric.buildActivity(WhatAround.class, shadowOf(home).getNextStartedActivity()).setup().get();
		GoogleMap[] mapa = new GoogleMap[1];
		((SupportMapFragment) wa.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);

		// The fragment's view exists after setup, so getMapAsync answers at once and mapa[0] is
		// already set. Party 3, two days ahead, gets no marker.
		List<Marker> marcadores = mapa[0].getMarkers();
		assertEquals(2, marcadores.size());
		Marker faro = marcadores.get(0), terraza = marcadores.get(1);
		assertEquals("Fiesta 1", faro.getTitle());
		assertEquals("Club Faro", faro.getSnippet());
		assertEquals(38.9, faro.getPosition().latitude, 0);
		assertEquals("Fiesta 2", terraza.getTitle());
		assertEquals(38.8, terraza.getPosition().latitude, 0);

		mapa[0].clickInfoWindow(faro);
		Intent i = shadowOf(wa).getNextStartedActivity();
		// The premium venue's party opens PartyPremium and the other venue's party opens Party,
		// each with the party's id.
		assertEquals(PartyPremium.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("idFiesta", 0));
		mapa[0].clickInfoWindow(terraza);
		i = shadowOf(wa).getNextStartedActivity();
		assertEquals(Party.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("idFiesta", 0));
	}
}
