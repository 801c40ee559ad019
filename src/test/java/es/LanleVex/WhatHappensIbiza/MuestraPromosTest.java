/*
 * Follows a party's promotions from the party screen through the promotions list, the chosen
 * promotion's header, its detail screen and the pass download. The service holds one venue, party
 * 1, two promotions of which only id 2 is featured, and an image for promotion 2. A second press
 * of the pass button, with no app able to open passes, must raise the "App not present!" dialog.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A party's promotions, featured first (Promocion.compareTo), the pass and the detail. */
@RunWith(RobolectricTestRunner.class)
public class MuestraPromosTest {

	/**
	 * Started inside the test, since its rows are specific to it, and stopped after it.
	 */
	ServicioDePrueba servidor;

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void promocionesYPase() throws Exception {
		servidor = new ServicioDePrueba()
				.tabla("LOCALES", NotificacionesTest.local(1, "Faro", 0))
				.tabla("FIESTAS", "1\t1\tOpening\tOpening\tApertura\tinfo\tinfo\t23:00\t06:00\t2025-06-01\t50\t\t0\t\t2025-05-10 12:00:00")
				.tabla("PROMOCIONES", promo(1, "Plain", 0), promo(2, "Featured", 1))
				.imagen("img/promociones/promocion_2/strip@2x.png").arrancar();
		LanleVex home = Robolectric.buildActivity(LanleVex.class).setup().get();
		// A single carousel child shows the home screen's start-up update has run.
		ServicioDePrueba.esperar(() -> ((ViewGroup) home.findViewById(R.id.layoutCarrusel)).getChildCount() == 1);
		Activity party = Robolectric.buildActivity(Party.class, new Intent(home, Party.class).putExtra("idFiesta", 1)).setup().get();
		View boton = party.findViewById(R.id.buttonfiestaPromociones);
		// The promotions button gets its listener only after the party has loaded.
		ServicioDePrueba.esperar(() -> boton.hasOnClickListeners());
		boton.performClick();
		// peek leaves the intent queued, so getNextStartedActivity can still take it.
		ServicioDePrueba.esperar(() -> shadowOf(party).peekNextStartedActivity() != null);

		MuestraPromos promos = Robolectric.buildActivity(MuestraPromos.class, shadowOf(party).getNextStartedActivity()).setup().get();
		ServicioDePrueba.esperar(() -> promos.getListAdapter() != null);
		// Featured comes first although it was seeded second.
		assertEquals("Featured", ((Promocion) promos.getListAdapter().getItem(0)).getTitulo_en());
		assertEquals("Plain", ((Promocion) promos.getListAdapter().getItem(1)).getTitulo_en());
		ListView lista = promos.getListView();
		// Tapping row 0 puts its title in the header above the list.
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		assertEquals("Featured", ((TextView) promos.findViewById(R.id.txt_promo_title_ppal)).getText());

		// Tapping the promotion's image opens DetallePromo for the selected promotion.
		promos.findViewById(R.id.imagenCargaPromo).performClick();
		Activity detalle = Robolectric.buildActivity(DetallePromo.class, shadowOf(promos).getNextStartedActivity()).setup().get();
		assertEquals("Featured", ((TextView) detalle.findViewById(R.id.txtPedirPromoArriba)).getText());

		// The pass is fetched asynchronously; the view intent points at a file named from title
		// and id, "Featured_2.pkpass", whose first byte is the 'P' that opens a ZIP archive.
		promos.findViewById(R.id.btn_get_promo).performClick();
		ServicioDePrueba.esperar(() -> shadowOf(promos).peekNextStartedActivity() != null);
		Intent ver = shadowOf(promos).getNextStartedActivity();
		assertEquals("application/pkpass", ver.getType());
		File pase = new File(ver.getData().getPath());
		assertEquals("Featured_2.pkpass", pase.getName());
		assertEquals('P', Files.readAllBytes(pase.toPath())[0]);

		// no app opens passes: the user is offered one
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		promos.findViewById(R.id.btn_get_promo).performClick();
		ServicioDePrueba.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "App not present!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	/**
	 * Builds a promotion row for party 1 with the given title; destacada 1 marks it featured.
	 */
	private static String promo(int id, String titulo, int destacada) {
		return id + "\t1\t" + titulo + "\tes\tdesc\tdesc\tFREE\tGRATIS\tsmall\tpeque\t2025-06-01\t2025-06-01\tinfo\t38.9\t1.4\t" + destacada + "\t2025-05-10 12:00:00";
	}
}
