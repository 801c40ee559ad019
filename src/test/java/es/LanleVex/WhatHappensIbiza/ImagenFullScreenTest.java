/*
 * Tests the full-screen image activity. A big banner opened over the venue list can be zoomed with
 * a pinch, opens its web on a tap and closes with its button. A poster marked as failed shows the
 * unavailable-poster drawable instead. toque builds multi-pointer touch events, and escala reads
 * the image matrix's horizontal scale.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The big banner shown full screen over a list; the poster that failed to load. */
@RunWith(RobolectricTestRunner.class)
public class ImagenFullScreenTest {

	ServicioDePrueba servidor;

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void anuncioAmpliadoEnlaceYCierre() throws Exception {
		// The banner is valid from 2020 to 2099, so it is inside its window whenever the test
		// runs.
		servidor = new ServicioDePrueba().tabla("LOCALES", NotificacionesTest.local(1, "Faro", 0))
				.tabla("BANNERS", "1\tGrande\tgrande\tbebidas.example\t2020-01-01 00:00:00\t2099-12-31 23:59:59\t2025-05-01 10:00:00")
				.imagen("img/banners/banner_1.jpg").arrancar();
		LanleVex home = Robolectric.buildActivity(LanleVex.class).setup().get();
		// Once the carousel shows the venue, the start-up update has stored the banners.
		ServicioDePrueba.esperar(() -> ((ViewGroup) home.findViewById(R.id.layoutCarrusel)).getChildCount() == 1);
		// the app's next start reads the banners just stored
		((Pool) RuntimeEnvironment.getApplication()).inicializar();
		home.findViewById(R.id.buttonLocales).performClick();
		MuestraLista lista = Robolectric.buildActivity(MuestraLista.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// MuestraLista starts the big banner on its own, so the test waits for that start.
		ServicioDePrueba.esperar(() -> shadowOf(lista).peekNextStartedActivity() != null);

		ImagenFullScreen f = Robolectric.buildActivity(ImagenFullScreen.class, shadowOf(lista).getNextStartedActivity()).setup().get();
		ImageView imagen = (ImageView) f.findViewById(R.id.imageViewFullScreen);
		float antes = escala(imagen);
		// two fingers spread apart
		imagen.dispatchTouchEvent(toque(MotionEvent.ACTION_DOWN, 300, 300));
		// Second finger down: index 1 is shifted into the action, with the pointers at 300,300 and
		// 500,500.
		imagen.dispatchTouchEvent(toque(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 300, 500, 500));
		// Each step moves the fingers 50 apart on each axis. At d=250 they are at 50,50 and
		// 750,750, so their distance grows from about 283 to about 990, or 3.5 times.
		for (int d = 50; d <= 250; d += 50)
			imagen.dispatchTouchEvent(toque(MotionEvent.ACTION_MOVE, 300 - d, 300 - d, 500 + d, 500 + d));
		assertTrue(escala(imagen) > 2 * antes);
		assertNull("a gesture is no click", shadowOf(f).getNextStartedActivity());

		imagen.dispatchTouchEvent(toque(MotionEvent.ACTION_DOWN, 10, 10));
		imagen.dispatchTouchEvent(toque(MotionEvent.ACTION_UP, 10, 10));
		assertEquals("http://bebidas.example", shadowOf(f).getNextStartedActivity().getDataString());
		f.findViewById(R.id.imageButtonCerrarIfull).performClick();
		assertTrue(f.isFinishing());

		// a poster whose download failed carries the one-byte marker
		f = Robolectric.buildActivity(ImagenFullScreen.class, new Intent(home, ImagenFullScreen.class)
				.putExtra("imagen", new byte[] {-1}).putExtra("anuncio", false)).setup().get();
		imagen = (ImageView) f.findViewById(R.id.imageViewFullScreen);
		// With anuncio false and the one-byte marker, the view shows the cartel_no_disponible
		// resource.
		assertEquals(R.drawable.cartel_no_disponible, shadowOf(imagen.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Reads the MSCALE_X entry of the 3x3 matrix values, the horizontal zoom factor.
	 */
	private static float escala(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	/**
	 * xy holds one x,y pair per pointer, with pointer ids 0, 1 and so on. An odd trailing value is
	 * dropped by the integer division.
	 */
	private static MotionEvent toque(int accion, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		// Down time is 0 and event time is now. Meta state, buttons, device, edge flags, source
		// and flags are all 0, and both precisions are 1.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), accion, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
