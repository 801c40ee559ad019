/*
 * Tests the DJ screen and the DJ's party list against a ServicioDePrueba test service. The service
 * serves tab-separated rows for DJs, venues, parties and DJ–party links, plus one DJ picture.
 * Before each test only DJS and LOCALES are stored locally. The tests check which data the screens
 * take from the service and which intents their buttons start.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ActividadDj and MuestraListaDJ. */
@RunWith(RobolectricTestRunner.class)
public class ActividadDjTest {

	/**
	 * Update time that ends every served row and is passed to actualizarTabla for the two tables
	 * stored at start.
	 */
	static final String A = "2025-01-01 00:00:00";
	ServicioDePrueba servicio;

	@Before
	public void arrancar() throws Exception {
		// Each tabla call takes a table name and its rows as tab-separated fields. Going by the
		// assertions below, DJ 1's fields run: name, short bio, long bio, mail, SoundCloud,
		// Twitter handle, web. Party 1 is dated 2025-06-02 and party 2 is dated 2025-06-01, and
		// both are linked to DJ 1.
		servicio = new ServicioDePrueba()
				.tabla("DJS", "1\tMarea\tDeep house.\tDeep house al atardecer.\tmarea@correo.example\tsoundcloud.com/marea\t@marea\tmarea.example\t" + A)
				.tabla("LOCALES", "1\tClub\t\t\t1\t\t\t\t0\t38.9\t1.4\t0\t\t\t1\t\t0\t0\t0\t" + A)
				.tabla("FIESTAS", "1\t1\tNoche\t\t\t\t\t23:00\t06:00\t2025-06-02\t\t\t0\t\t" + A,
						"2\t1\tTarde\t\t\t\t\t18:00\t23:00\t2025-06-01\t\t\t0\t\t" + A)
				.tabla("REL_DJS_FIESTAS", "1\t1\t0\t" + A, "1\t2\t0\t" + A)
				.imagen("img/djs/dj_1.jpg").arrancar();
		// What the start-up update left: the DJs and venues, not yet the parties
		Pool.getWorker().actualizarTabla("DJS", A);
		Pool.getWorker().actualizarTabla("LOCALES", A);
	}

	@After
	public void parar() {
		servicio.parar();
	}

	/**
	 * Clicks the view with the given id and returns the next activity intent it started, or null
	 * if it started none.
	 */
	private static Intent pulsar(Activity a, int boton) {
		a.findViewById(boton).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void dj() throws Exception {
		// an old copy of the DJ
		Pool.getWorker().getWritableDatabase().execSQL("UPDATE DJS SET nombre=?", new Object[] {"Viejo"});
		// the intent MuestraLista builds for a tapped DJ
		ActividadDj a = Robolectric.buildActivity(ActividadDj.class,
				new Intent(RuntimeEnvironment.getApplication(), ActividadDj.class).putExtra("ObjeDj", 1)).setup().get();
		// The name read back is Marea, not the stale Viejo written above, so the screen's data
		// came from the service.
		TextView nombre = a.findViewById(R.id.textViewNombreDj);
		// The views are filled asynchronously, so the test waits for a non-empty name before
		// asserting.
		ServicioDePrueba.esperar(() -> nombre.length() > 0);
		assertEquals("Marea", nombre.getText().toString());
		assertEquals("Deep house.", ((TextView) a.findViewById(R.id.textViewBioDj)).getText().toString());
		// the served 16x16 picture, not the 64x64 placeholder
		assertEquals(16, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageViewDj)).getDrawable()).getBitmap().getWidth());

		assertEquals("http://marea.example", pulsar(a, R.id.buttonDjWeb).getDataString());
		assertEquals("https://twitter.com/marea", pulsar(a, R.id.buttonDjTwitter).getDataString());
		assertEquals("http://soundcloud.com/marea", pulsar(a, R.id.buttonDjSoundcloud).getDataString());
		assertEquals("mailto:marea@correo.example", pulsar(a, R.id.buttonDjMail).getDataString());
		// The party ids 1 and 2 come from the served REL_DJS_FIESTAS, a table this test never
		// stored locally.
		Intent fiestas = pulsar(a, R.id.buttonDjFiestas);
		assertEquals(MuestraLista.class.getName(), fiestas.getComponent().getClassName());
		assertEquals(4, fiestas.getIntExtra("tipo", 0));
		assertEquals(Arrays.asList(1, 2), fiestas.getSerializableExtra("datos"));
	}

	@Test
	public void fiestasDelDj() throws Exception {
		// This test stores the DJ–party links locally, because the intent below is built from
		// Pool's local copy of DJ 1.
		Pool.getWorker().actualizarTabla("REL_DJS_FIESTAS", A);
		// the intent Buscador's DJ magnifier builds
		Vector<Integer> ids = new Vector<Integer>();
		// The ids are copied into a Vector, a Serializable list, to be passed as the datos extra.
		for (int id : Pool.getDj(RuntimeEnvironment.getApplication(), 1, false).getFiestas())
			ids.add(id);
		MuestraListaDJ l = Robolectric.buildActivity(MuestraListaDJ.class,
				new Intent(RuntimeEnvironment.getApplication(), MuestraListaDJ.class).putExtra("datos", ids).putExtra("dj", 1)).setup().get();
		// A non-null listAdapter is taken as the sign that the parties have loaded.
		ServicioDePrueba.esperar(() -> l.listAdapter != null);
		assertEquals("Marea", l.titulo.getText().toString());
		ArrayList<CharSequence> filas = new ArrayList<CharSequence>();
		for (int i = 0; i < l.listAdapter.getCount(); i++)
			filas.add(((TextView) l.listAdapter.getView(i, null, l.getListView()).findViewById(R.id.textViewFilaNombre)).getText());
		// Rows follow the party date, not the id: Tarde, id 2 on 2025-06-01, comes before Noche,
		// id 1 on 2025-06-02.
		assertEquals("[Tarde, Noche]", filas.toString());

		// The bio button goes back to ActividadDj for the same DJ, passing id 1 as ObjeDj.
		Intent bio = pulsar(l, R.id.buttonBioDj);
		assertEquals(ActividadDj.class.getName(), bio.getComponent().getClassName());
		assertEquals(1, bio.getIntExtra("ObjeDj", 0));
	}
}
