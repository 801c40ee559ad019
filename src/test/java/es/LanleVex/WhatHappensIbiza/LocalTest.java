/*
 * Checks the venue screens against a local test service seeded with three venues, three parties,
 * one promoter linked to two parties and two photos of venue 2. One test goes from the search
 * screen, with the spinner's second type chosen, to that type's venue list and then to the venue
 * tapped. The other opens venue 2 directly and checks its texts, its photos and the intent each
 * button starts. Each test gets a freshly started service from datos, which parar stops
 * afterwards.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The venues of a type, from the search screen, and one venue. */
@RunWith(RobolectricTestRunner.class)
public class LocalTest {

	/**
	 * The service both tests read from, started before each test and stopped after it.
	 */
	ServicioDePrueba srv;

	/**
	 * Builds a tab-separated venue row with only id, name and type filled, the type written into
	 * two columns; the other fields are empty or zero.
	 */
	static String local(int id, String nombre, String tipo) {
		return id + "\t" + nombre + "\t\t\t0\t\t\t\t0\t0\t0\t0\t" + tipo + "\t" + tipo + "\t1\t\t0\t0\t0\t2025-05-01 10:00:00";
	}

	@Before
	public void datos() throws Exception {
		// Shared tail of the three party rows, appended after id, venue and name: "10\t2\tUno" + f
		// is party 10 at venue 2, so parties 10 and 11 belong to Club Faro and 12 to Bar Luna.
		String f = "\t\t\t\t\t23:00\t06:00\t2030-06-01\t\t\t0\t\t2025-05-01 10:00:00";
		// The relation rows link promoter 5 to parties 10 and 11, both at venue 2, which is why
		// venue 2's promoter button later carries [5]; venue 2's ticket field holds "/_/and/_/"
		// markers that the screen shows as "&".
		srv = new ServicioDePrueba()
				.tabla("LOCALES", local(1, "Bar Luna", "Bar"), local(3, "Arena", "Club"),
						"2\tClub Faro\tBy the port.\tJunto al puerto.\t971000001\tclubfaro.example\t\t@clubfaro\t0\t38.9089\t1.436\t0\tClub\tDiscoteca\t1\ttickets.example/?a=1/_/and/_/b=2\t0\t0\t0\t2025-05-01 10:00:00")
				.tabla("FIESTAS", "10\t2\tUno" + f, "11\t2\tDos" + f, "12\t1\tTres" + f)
				.tabla("PROMOTORES", "5\tNoches\t\t\t\t0\t\t\t\t2025-05-01 10:00:00")
				.tabla("REL_PROMOTORES_FIESTAS", "5\t10\t0\t2025-05-01 10:00:00", "5\t11\t0\t2025-05-01 10:00:00")
				.imagen("img/locales/local_2_a.jpg").imagen("img/locales/local_2_b.jpg")
				.arrancar();
	}

	@After
	public void parar() {
		srv.parar();
	}

	@Test
	public void localesDeUnTipo() throws Exception {
		final Buscador b = Robolectric.buildActivity(Buscador.class).setup().get();
		// Waits until the search screen's type search button exists before touching the spinner.
		ServicioDePrueba.esperar(() -> b.findViewById(R.id.LupaTipo) != null);
		((Spinner) b.findViewById(R.id.SpinnerTipo)).setSelection(1);
		// Runs the main looper's pending work so the selection made on the spinner has taken
		// effect before the click.
		shadowOf(Looper.getMainLooper()).idle();
		b.findViewById(R.id.LupaTipo).performClick();
		// Starts the list screen from the intent the search screen launched.
		MuestraLista lista = Robolectric.buildActivity(MuestraLista.class, shadowOf(b).getNextStartedActivity()).setup().get();
		final ListView lv = (ListView) lista.findViewById(R.id.list);
		// The list's adapter is set asynchronously, so the rows are read only once it exists.
		ServicioDePrueba.esperar(() -> lv.getAdapter() != null);
		// the clubs, by name
		assertEquals("Arena", fila(lv, 0));
		assertEquals("Club Faro", fila(lv, 1));
		assertEquals(2, lv.getCount());
		// Row 1 is Club Faro, so the Local screen started must carry idLocal 2.
		shadowOf(lv).performItemClick(1);
		Intent i = shadowOf(lista).getNextStartedActivity();
		assertEquals(Local.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("idLocal", 0));
	}

	static String fila(ListView lv, int i) {
		// Reads the name a row shows by asking the adapter for a fresh view of position i.
		return "" + ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.textViewFilaNombre)).getText();
	}

	@Test
	public void local() throws Exception {
		// Runs the update synchronously so the local database holds the service's rows before one
		// of them is altered.
		Pool.getWorker().comprobarUpdatesNoAsync();
		// a stale copy, refreshed when the screen opens
		Pool.getWorker().getWritableDatabase().execSQL("UPDATE LOCALES SET nombre=? WHERE id_local=2", new Object[] {"Viejo"});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Local.class).putExtra("idLocal", 2);
		Local local = Robolectric.buildActivity(Local.class, intent).setup().get();
		final LinearLayout fotos = (LinearLayout) local.findViewById(R.id.layoutFotosLocal);
		// The photos arrive from the service asynchronously; both image files seeded for venue 2
		// must appear.
		ServicioDePrueba.esperar(() -> fotos.getChildCount() > 0);
		assertEquals(2, fotos.getChildCount());
		// "Club Faro" rather than "Viejo" shows the screen re-read venue 2 when it opened.
		assertEquals("Club Faro", "" + ((TextView) local.findViewById(R.id.textViewNombreLocal)).getText());
		assertEquals("Club", "" + ((TextView) local.findViewById(R.id.textViewTipoLocal)).getText());
		assertEquals("By the port.", "" + ((TextView) local.findViewById(R.id.textViewDescripcionLocal)).getText());

		// The stored phone, web and Twitter values are turned into a tel: URI, an http URL and a
		// twitter.com address; the empty Facebook field starts nothing.
		assertEquals("tel:971000001", pulsar(local, R.id.buttonLocalTelefono).getDataString());
		assertEquals("http://clubfaro.example", pulsar(local, R.id.buttonLocalWeb).getDataString());
		assertNull(pulsar(local, R.id.buttonLocalFacebook));
		assertEquals("https://twitter.com/clubfaro", pulsar(local, R.id.buttonLocalTwitter).getDataString());
		assertEquals("http://tickets.example/?a=1&b=2", pulsar(local, R.id.buttonLocalEntradas).getDataString());
		Intent ruta = pulsar(local, R.id.buttonLocalRuta);
		assertEquals(RutaMapa.class.getName(), ruta.getComponent().getClassName());
		assertEquals(38.9089, ruta.getDoubleExtra("Latitud", 0), 0);
		assertEquals(1.436, ruta.getDoubleExtra("Longitud", 0), 0);
		Intent fiestas = pulsar(local, R.id.buttonLocalFiestas);
		// The parties button opens list tipo 4 with the ids of venue 2's parties, 10 and 11; the
		// promoters button opens tipo 3 with [5].
		assertEquals(4, fiestas.getIntExtra("tipo", 0));
		assertEquals(Arrays.asList(10, 11), fiestas.getSerializableExtra("datos"));
		Intent promotores = pulsar(local, R.id.buttonLocalPromotores);
		assertEquals(3, promotores.getIntExtra("tipo", 0));
		assertEquals(Arrays.asList(5), promotores.getSerializableExtra("datos"));
	}

	/**
	 * Clicks a view and returns the next activity the screen started, or null if it started none.
	 */
	static Intent pulsar(android.app.Activity a, int boton) {
		a.findViewById(boton).performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
