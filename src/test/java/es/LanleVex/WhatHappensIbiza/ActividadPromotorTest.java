/*
 * Tests that MuestraLista with tipo 3 lists promoters sorted by name and opens the one tapped. It
 * also checks that ActividadPromotor refreshes that promoter from the test service and stores only
 * its parties. Before the screens run, only PROMOTORES is stored locally, with one field made
 * stale. The assertions can therefore tell served data from local data.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The promoters list opens a promoter, refreshed with its parties. */
@RunWith(RobolectricTestRunner.class)
public class ActividadPromotorTest {

	ServicioDePrueba srv;

	@After
	public void parar() {
		srv.parar();
	}

	@Test
	public void promotor() throws Exception {
		// Common fields after each party's id, venue id and name: open 23:00 to 06:00 on
		// 2030-06-01, then the update time.
		String f = "\t\t\t\t\t23:00\t06:00\t2030-06-01\t\t\t0\t\t2025-05-01 10:00:00";
		// The link rows tie promoter 5 to parties 10 and 11 and promoter 6 to party 12. Promoter 5
		// has a web and a Twitter handle, and its picture is served.
		srv = new ServicioDePrueba()
				.tabla("PROMOTORES", "5\tNoches\tParties in white.\t\t\t0\tnoches.example\t\t@noches\t2025-05-01 10:00:00",
						"6\tAlba\t\t\t\t0\t\t\t\t2025-05-01 10:00:00")
				.tabla("FIESTAS", "10\t2\tUno" + f, "11\t2\tDos" + f, "12\t1\tTres" + f)
				.tabla("REL_PROMOTORES_FIESTAS", "5\t10\t0\t2025-05-01 10:00:00", "5\t11\t0\t2025-05-01 10:00:00", "6\t12\t0\t2025-05-01 10:00:00")
				.imagen("img/promotores/promotor_5.jpg")
				.arrancar();
		// Only the promoters are stored, one of them stale; no parties yet.
		Pool.getWorker().comprobarTablaNoAsync("PROMOTORES");
		// Promoter 5's English description is overwritten with Old, so reading Parties in white.
		// later proves the screen refetched it.
		Pool.getWorker().getWritableDatabase().execSQL("UPDATE PROMOTORES SET descripcion_en=? WHERE id_promotor=5", new Object[] {"Old"});

		// as a venue or party sends its promoters
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuestraLista.class).putExtra("tipo", 3).putExtra("datos", new ArrayList<Integer>(Arrays.asList(5, 6)));
		MuestraLista lista = Robolectric.buildActivity(MuestraLista.class, intent).setup().get();
		final ListView lv = (ListView) lista.findViewById(R.id.list);
		ServicioDePrueba.esperar(() -> lv.getAdapter() != null);
		// The ids arrive as 5, 6, but the rows are sorted by name: Alba (6) comes before Noches
		// (5).
		assertEquals("Alba", LocalTest.fila(lv, 0));
		assertEquals("Noches", LocalTest.fila(lv, 1));
		// Tapping row 1, Noches, starts an intent carrying idPromotor 5.
		shadowOf(lv).performItemClick(1);
		Intent abrir = shadowOf(lista).getNextStartedActivity();
		assertEquals(5, abrir.getIntExtra("idPromotor", 0));

		ActividadPromotor p = Robolectric.buildActivity(ActividadPromotor.class, abrir).setup().get();
		final TextView nombre = (TextView) p.findViewById(R.id.textViewNombrePromotor);
		// The promoter is loaded asynchronously, so the test waits until the name is shown.
		ServicioDePrueba.esperar(() -> nombre.getText().length() > 0);
		assertEquals("Noches", "" + nombre.getText());
		assertEquals("Parties in white.", "" + ((TextView) p.findViewById(R.id.textViewDescripcionPromotor)).getText());
		// The drawable is not dj_default, so the served promotor_5.jpg was used.
		assertNotEquals(R.drawable.dj_default, shadowOf(((ImageView) p.findViewById(R.id.imageViewPromotor)).getDrawable()).getCreatedFromResId());
		// Only promoter 5's parties, 10 and 11, were stored. Party 12 of promoter 6 was not
		// fetched.
		assertArrayEquals(new int[] {10, 11}, Pool.getWorker().getIdsFromTable("FIESTAS"));
		assertEquals("http://noches.example", LocalTest.pulsar(p, R.id.buttonPromotorWeb).getDataString());
		Intent fiestas = LocalTest.pulsar(p, R.id.buttonPromotorFiestas);
		// The parties button opens a party list (tipo 4) with ids 10 and 11 in link order.
		assertEquals(4, fiestas.getIntExtra("tipo", 0));
		assertEquals(Arrays.asList(10, 11), fiestas.getSerializableExtra("datos"));
	}
}
