/*
 * Tests the banners. A big banner opens full screen over the list and map screens. A small banner
 * on the map and search screens links out and can be closed. Setup serves two banners valid from
 * yesterday to tomorrow, stores them and reruns Pool.inicializar so they are read. It builds the
 * home activity without running its lifecycle, so tests call its launch methods directly.
 * tipoVentanaYSinImagen checks how Pool.getBanner matches the type, the validity window and a
 * missing picture.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	ServicioDePrueba servicio;
	LanleVex home;

	/**
	 * Timestamp dias days from now in the form the rows use; fecha(-1) is yesterday at the current
	 * time of day.
	 */
	static String fecha(int dias) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + dias * 86400000L));
	}

	@Before
	public void arrancar() throws Exception {
		servicio = new ServicioDePrueba().tabla("BANNERS",
				"1\tGrande\tgrande\tbebidas.example\t" + fecha(-1) + "\t" + fecha(1) + "\t2025-05-01 10:00:00",
				"2\tPeque\tpeque\thttp://peque.example\t" + fecha(-1) + "\t" + fecha(1) + "\t2025-05-01 10:00:00")
				.imagen("img/banners/banner_1.jpg").imagen("img/banners/banner_2.jpg").arrancar();
		// Runs the update synchronously, so the tables are filled before inicializar reads them.
		Pool.getWorker().comprobarUpdatesNoAsync();
		// banners are read when the app starts
		((Pool) RuntimeEnvironment.getApplication()).inicializar();
		// get() only constructs the activity; its launch methods are then called directly with a
		// null view.
		home = Robolectric.buildActivity(LanleVex.class).get();
	}

	@After
	public void parar() {
		servicio.parar();
	}

	<T extends Activity> T abrir(Class<T> clase) {
		return Robolectric.buildActivity(clase, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * Waits for the screen to start ImagenFullScreen for banner 1. The intent is flagged as an ad,
	 * keeps the web exactly as stored, without a prefix, and carries the served picture's exact
	 * bytes.
	 */
	void grande(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		ServicioDePrueba.esperar(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(ImagenFullScreen.class.getName(), i[0].getComponent().getClassName());
		assertTrue(i[0].getBooleanExtra("anuncio", false));
		assertEquals("bebidas.example", i[0].getStringExtra("url"));
		assertArrayEquals(Files.readAllBytes(new File(servicio.carpeta, "img/banners/banner_1.jpg").toPath()), i[0].getByteArrayExtra("imagen"));
	}

	/**
	 * The small banner must be visible. A click opens its web, and the close button hides both the
	 * picture and itself.
	 */
	static void peque(Activity a, int imagen, int cerrar) {
		assertEquals(View.VISIBLE, a.findViewById(imagen).getVisibility());
		a.findViewById(imagen).performClick();
		assertEquals("http://peque.example", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(cerrar).performClick();
		assertEquals(View.GONE, a.findViewById(imagen).getVisibility());
		assertEquals(View.GONE, a.findViewById(cerrar).getVisibility());
	}

	@Test
	public void grandeSobreLista() throws Exception {
		home.lanzarLocales(null);
		grande(abrir(MuestraLista.class));
	}

	@Test
	public void grandeYPequeEnElMapa() throws Exception {
		home.lanzarWhatAround(null);
		WhatAround wa = abrir(WhatAround.class);
		grande(wa);
		peque(wa, R.id.imageViewAnunciosPeque, R.id.imageButtonCerrapequemapa);
	}

	@Test
	public void pequeEnBuscador() throws Exception {
		home.lanzarBuscador(null);
		Buscador b = abrir(Buscador.class);
		ServicioDePrueba.esperar(() -> b.findViewById(R.id.imageViewAnunciosPequebusqueda) != null);
		peque(b, R.id.imageViewAnunciosPequebusqueda, R.id.imageButtonCerrapequemapabusqueda);
	}

	/**
	 * Writes a banner row straight into the local table, with an empty name and the given type,
	 * web and validity window.
	 */
	static void banner(int id, String tipo, String web, String inicio, String fin) {
		Pool.getWorker().getWritableDatabase().execSQL("INSERT OR REPLACE INTO BANNERS VALUES (?,'',?,?,?,?)", new Object[] {id, tipo, web, inicio, fin});
	}

	@Test
	public void tipoVentanaYSinImagen() throws Exception {
		// Banner 11 ended yesterday and banner 12 starts tomorrow; neither is in its window.
		banner(11, "lateral", "pasado", fecha(-2), fecha(-1));
		banner(12, "lateral", "futuro", fecha(1), fecha(2));
		// the picture of 13 is missing on the server
		banner(13, "aviso", "", fecha(-1), fecha(1));
		// Pictures are served for banners 10 to 12 only.
		for (int id = 10; id <= 12; id++)
			servicio.imagen("img/banners/banner_" + id + ".jpg");
		Banner b;
		String ahora;
		// Retries until the second has not changed during the loop. Banner 10's start and end then
		// both equal the current second when it is looked up.
		do { // both ends at this very second
			ahora = fecha(0);
			banner(10, "Lateral", "justo", ahora, ahora);
			((Pool) RuntimeEnvironment.getApplication()).inicializar();
			// Type matching ignores case: LATERAL finds Lateral. Banner 10 is chosen though its
			// window is a single second, so both bounds are inclusive.
			b = Pool.getBanner("LATERAL");
		} while (!ahora.equals(fecha(0)));
		assertEquals("justo", b.getWeb());
		// Banner 13 is in its window but has no picture, so no aviso banner is returned, and a
		// second call returns null as well.
		assertNull(Pool.getBanner("aviso"));
		assertNull(Pool.getBanner("aviso"));
	}
}
