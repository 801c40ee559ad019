/*
 * Checks the list screen in two modes, today's parties and the DJs, each reached from a
 * home-screen button. The fixture seeds venues with different premium and priority values, five
 * parties of which four are dated today in UTC, three DJs and a poster for party 4. desdeInicio
 * waits for the home carousel, clicks a button and returns the started intent; lista builds the
 * list screen from it and waits for its adapter. filas reads the row names and tocar taps a row
 * and returns what it started.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What happens today and the DJs, both opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MuestraListaTest {

	/**
	 * Update timestamp that ends every seeded row.
	 */
	static final String A = "2025-01-01 00:00:00";
	ServicioDePrueba servicio;

	@Before
	public void arrancar() throws Exception {
		// getFiestasHoy compares with SQLite's date('now'), which is UTC
		String hoy = LocalDate.now(ZoneOffset.UTC).toString();
		// Venue 1 is premium with priority 1, Terraza has priority 2 and Sala 4, so today's
		// parties order as Apertura, then Tarde at 18:00 before Noche at 23:00, then Cartel;
		// Antigua, dated 2020, is left out.
		servicio = new ServicioDePrueba()
				.tabla("LOCALES", local(1, "Club", 1, 1, 1), local(2, "Terraza", 0, 2, 0), local(3, "Sala", 0, 4, 0))
				.tabla("FIESTAS", fiesta(1, 2, "Noche", "23:00", hoy), fiesta(2, 1, "Apertura", "22:00", hoy),
						fiesta(3, 2, "Tarde", "18:00", hoy), fiesta(4, 3, "Cartel", "20:00", hoy),
						fiesta(5, 1, "Antigua", "22:00", "2020-01-01"))
				.tabla("DJS", "1\tMarea\t\t\t\t\t\t\t" + A, "2\tLuna Beats\t\t\t\t\t\t\t" + A, "3\tDJ Sol\t\t\t\t\t\t\t" + A)
				.imagen("img/fiestas/cartel_4.jpg").arrancar();
	}

	@After
	public void parar() {
		servicio.parar();
	}

	/**
	 * Builds a venue row with premium, priority and carrusel placed in their columns; carrusel is
	 * 1 only for venue 1, the one the home carousel can show.
	 */
	static String local(int id, String nombre, int premium, int prioridad, int carrusel) {
		return id + "\t" + nombre + "\t\t\t1\tweb.example\t\t\t0\t38.9\t1.4\t" + premium + "\t\t\t" + prioridad + "\t\t" + carrusel + "\t0\t0\t" + A;
	}

	/**
	 * Builds a party row with start hour and date in their columns and the same end hour for every
	 * party.
	 */
	static String fiesta(int id, int local, String nombre, String hora, String fecha) {
		return id + "\t" + local + "\t" + nombre + "\t\t\t\t\t" + hora + "\t05:00\t" + fecha + "\t\t\t0\t\t" + A;
	}

	// The home screen fills its carousel after its update has run (both on the serial AsyncTask executor).
	private Intent desdeInicio(int boton) throws Exception {
		LanleVex inicio = Robolectric.buildActivity(LanleVex.class).setup().get();
		ViewGroup carrusel = inicio.findViewById(R.id.layoutCarrusel);
		ServicioDePrueba.esperar(() -> carrusel.getChildCount() > 0);
		inicio.findViewById(boton).performClick();
		// Returns the intent the clicked home button launched.
		return shadowOf(inicio).getNextStartedActivity();
	}

	private static MuestraLista lista(Intent i) throws Exception {
		MuestraLista l = Robolectric.buildActivity(MuestraLista.class, i).setup().get();
		// The list screen sets listAdapter after its asynchronous load, so callers only read rows
		// once it is non-null.
		ServicioDePrueba.esperar(() -> l.listAdapter != null);
		return l;
	}

	private static String filas(MuestraLista l) {
		ArrayList<CharSequence> nombres = new ArrayList<CharSequence>();
		ListView lv = l.findViewById(R.id.list);
		// A fresh view is built for each position and the names are joined by ArrayList.toString,
		// giving strings like "[A, B]".
		for (int i = 0; i < l.listAdapter.getCount(); i++)
			nombres.add(((TextView) l.listAdapter.getView(i, null, lv).findViewById(R.id.textViewFilaNombre)).getText());
		return nombres.toString();
	}

	private static Intent tocar(MuestraLista l, int fila) {
		ListView lv = l.findViewById(R.id.list);
		// Passing the row's item id lets the screen's item listener see the same id a real tap
		// would.
		lv.performItemClick(null, fila, lv.getItemIdAtPosition(fila));
		return shadowOf(l).getNextStartedActivity();
	}

	@Test
	public void fiestasDeHoy() throws Exception {
		MuestraLista l = lista(desdeInicio(R.id.buttonHoy));
		assertEquals(l.getString(R.string.lista_title_whathappenstoday), l.titulo.getText().toString());
		// venue priority first, then start time; the old party is not today
		assertEquals("[Apertura, Tarde, Noche, Cartel]", filas(l));

		// Apertura belongs to premium venue 1 and opens PartyPremium; Tarde opens Party; row 3,
		// Cartel, has a poster and opens the full-screen image with its bytes and anuncio false.
		Intent premium = tocar(l, 0);
		assertEquals(PartyPremium.class.getName(), premium.getComponent().getClassName());
		assertEquals(2, premium.getIntExtra("idFiesta", 0));
		Intent party = tocar(l, 1);
		assertEquals(Party.class.getName(), party.getComponent().getClassName());
		assertEquals(3, party.getIntExtra("idFiesta", 0));
		Intent cartel = tocar(l, 3);
		assertEquals(ImagenFullScreen.class.getName(), cartel.getComponent().getClassName());
		assertArrayEquals(Files.readAllBytes(new File(servicio.carpeta, "img/fiestas/cartel_4.jpg").toPath()), cartel.getByteArrayExtra("imagen"));
		assertFalse(cartel.getBooleanExtra("anuncio", true));
	}

	@Test
	public void djs() throws Exception {
		MuestraLista l = lista(desdeInicio(R.id.buttonDjs));
		// DJs order by name initial: D, L, M.
		assertEquals("[DJ Sol, Luna Beats, Marea]", filas(l));

		((EditText) l.findViewById(R.id.editTextBuscadorListas)).setText("luna");
		// The filter applies after the text changes, so the test waits until only the
		// case-insensitive match "Luna Beats" is left.
		ServicioDePrueba.esperar(() -> l.listAdapter.getCount() == 1);
		assertEquals("[Luna Beats]", filas(l));

		Intent dj = tocar(l, 0);
		assertEquals(ActividadDj.class.getName(), dj.getComponent().getClassName());
		// The DJ screen gets id 2 under the extra "ObjeDj".
		assertEquals(2, dj.getIntExtra("ObjeDj", 0));
	}
}
