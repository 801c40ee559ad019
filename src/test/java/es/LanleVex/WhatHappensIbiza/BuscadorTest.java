package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The search screen refreshes DJs, venues and promoters, and each magnifier opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class BuscadorTest {

	ServicioDePrueba srv;

	@After
	public void parar() {
		srv.parar();
	}

	@Test
	public void buscar() throws Exception {
		String fecha = "2025-05-01 10:00:00";
		srv = new ServicioDePrueba()
				.tabla("DJS", "1\tZeta\t\t\t\t\t\t\t" + fecha, "2\tAlfa\t\t\t\t\t\t\t" + fecha)
				.tabla("LOCALES", LocalTest.local(1, "Club Faro", "Club"), LocalTest.local(2, "Bar Luna", "Bar"), LocalTest.local(3, "Arena", "Club"))
				.tabla("PROMOTORES", "1\tNoches\t\t\t\t0\t\t\t\t" + fecha, "2\tAlba\t\t\t\t0\t\t\t\t" + fecha)
				.arrancar();
		// closed while refreshing (the refresh held back): its dialog goes with it
		CountDownLatch retenida = ServicioDePrueba.retener();
		Robolectric.buildActivity(Buscador.class).setup().pause().stop().destroy();
		retenida.countDown();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The local tables start empty: what the spinners hold comes from the refresh.
		final Buscador b = Robolectric.buildActivity(Buscador.class).setup().get();
		ServicioDePrueba.esperar(() -> b.findViewById(R.id.LupaTipo) != null);
		// DJ and venue names sorted; types once each and promoters in table order
		assertEquals(Arrays.asList("Alfa", "Zeta"), elegir(b, R.id.SpinnerDj, 1));
		assertEquals(Arrays.asList("Club", "Bar"), elegir(b, R.id.SpinnerTipo, 0));
		assertEquals(Arrays.asList("Arena", "Bar Luna", "Club Faro"), elegir(b, R.id.spinnerBuscarNombre, 2));
		assertEquals(Arrays.asList("Noches", "Alba"), elegir(b, R.id.SpinnerPromotor, 1));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, lupa(b, R.id.LupaNombreLocal, Local.class).getIntExtra("idLocal", 0));
		Intent dj = lupa(b, R.id.LupaDj, MuestraListaDJ.class);
		assertEquals(1, dj.getIntExtra("dj", 0));
		assertEquals(Arrays.asList(), dj.getSerializableExtra("datos"));
		Intent tipo = lupa(b, R.id.LupaTipo, MuestraLista.class);
		assertEquals(2, tipo.getIntExtra("tipo", 0));
		assertEquals(Arrays.asList(1, 3), tipo.getSerializableExtra("datos"));
		assertEquals(2, lupa(b, R.id.LupaPromotor, ActividadPromotor.class).getIntExtra("idPromotor", 0));
	}

	/** The spinner's rows, after choosing the one at the given position. */
	static List<String> elegir(Buscador b, int id, int posicion) {
		Spinner s = (Spinner) b.findViewById(id);
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < s.getCount(); i++)
			filas.add((String) s.getItemAtPosition(i));
		s.setSelection(posicion);
		return filas;
	}

	static Intent lupa(Buscador b, int id, Class<?> pantalla) {
		b.findViewById(id).performClick();
		Intent i = shadowOf(b).getNextStartedActivity();
		assertEquals(pantalla.getName(), i.getComponent().getClassName());
		return i;
	}
}
