/*
 * Tests the sponsor screen opened from the home carousel. It covers the texts and images, the web
 * and share buttons, the offers list with saving an offer's pass, and the dialog for a sponsor
 * without offers. After the home screen has stored sponsor 1, the test service changes that
 * sponsor's web. The web button then shows that the sponsor is fetched again when its screen
 * opens. The abrir helper clicks a carousel item and builds ActividadSponsor from the intent that
 * click started.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sponsor opened from the home carousel. */
@RunWith(RobolectricTestRunner.class)
public class ActividadSponsorTest {

	/**
	 * Sponsor 2, served both before and after the change: it has a web and a logo but no offers
	 * and no big picture.
	 */
	static final String S2 = "2\tGafas\tgafas.example\t\t\t0\t2025-05-01 10:00:00";
	ServicioDePrueba servidor;

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void sponsorYSusOfertas() throws Exception {
		// Sponsor 1 starts with web viejo.example and one offer, id 4. The offer has English and
		// Spanish titles, texts, discounts and places, a date range, info and coordinates.
		servidor = new ServicioDePrueba().tabla("SPONSORS", "1\tBebidas\tviejo.example\t\t\t1\t2025-05-01 10:00:00", S2)
				.tabla("OFERTAS_SPONSORS", "4\t1\tTwo for one\tDos por uno\tTwo drinks.\tDos bebidas.\t2x1\t2x1\tAt the bar\tEn la barra\t2025-06-01\t2025-09-30\tinfo\t38.9\t1.4\t2025-05-01 10:00:00")
				.imagen("img/sponsors/logo_sponsor_1.png").imagen("img/sponsors/sponsor_1.jpg").imagen("img/sponsors/logo_sponsor_2.png").arrancar();
		LanleVex home = Robolectric.buildActivity(LanleVex.class).setup().get();
		ViewGroup carrusel = (ViewGroup) home.findViewById(R.id.layoutCarrusel);
		// Both sponsors have a web, so the carousel is ready when it holds two items.
		ServicioDePrueba.esperar(() -> carrusel.getChildCount() == 2);
		// the service changes the sponsor's web after the local copy was made
		new File(servidor.carpeta, "SPONSORS.tsv").delete();
		servidor.tabla("SPONSORS", "1\tBebidas\tnuevo.example\t\t\t1\t2025-06-01 10:00:00", S2);

		Activity s = abrir(home, carrusel, 0);
		assertEquals("Two drinks.", ((TextView) s.findViewById(R.id.textViewSponsorDescripcion)).getText().toString());
		assertNotNull(((ImageView) s.findViewById(R.id.imageViewLogoSponsor2)).getDrawable());
		assertNotNull(((ImageView) s.findViewById(R.id.imageViewImagenSponsorG)).getDrawable());
		s.findViewById(R.id.buttonSponsorWeb).performClick();
		assertEquals("http://nuevo.example", shadowOf(s).getNextStartedActivity().getDataString());
		s.findViewById(R.id.buttonSponsorCompartir).performClick();
		// Sharing goes through a chooser. The intent it wraps carries the offer description as its
		// text.
		Intent compartir = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Two drinks.", compartir.getStringExtra(Intent.EXTRA_TEXT));
		s.findViewById(R.id.buttonSponsorOfertas).performClick();
		// The offers are fetched before MuestraPromos starts, so the test waits for that intent to
		// appear.
		ServicioDePrueba.esperar(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent ofertas = shadowOf(s).getNextStartedActivity();
		assertEquals(MuestraPromos.class.getName(), ofertas.getComponent().getClassName());
		assertEquals(1, ofertas.getIntExtra("tipo", -1));
		assertEquals("Two for one", ((List<Promocion>) ofertas.getSerializableExtra("datos")).get(0).getTitulo_en());
		// "get" on the offer saves its pass
		MuestraPromos promos = Robolectric.buildActivity(MuestraPromos.class, ofertas).setup().get();
		ServicioDePrueba.esperar(() -> promos.getListAdapter() != null);
		// Selecting row 0 and pressing get saves the pass. Its file name is the English title with
		// spaces as underscores, then the offer id: Two for one and 4 give Two_for_one_4.pkpass.
		promos.getListView().performItemClick(null, 0, 0);
		promos.findViewById(R.id.btn_get_promo).performClick();
		ServicioDePrueba.esperar(() -> shadowOf(promos).peekNextStartedActivity() != null);
		assertEquals("Two_for_one_4.pkpass", shadowOf(promos).getNextStartedActivity().getData().getLastPathSegment());

		// a sponsor without offers nor its big picture: the dialog instead of the list
		Activity s2 = abrir(home, carrusel, 1);
		s2.findViewById(R.id.buttonSponsorOfertas).performClick();
		ServicioDePrueba.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "En este momento no hay ofertas disponibles".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNull(shadowOf(s2).getNextStartedActivity());
	}

	private static Activity abrir(LanleVex home, ViewGroup carrusel, int i) throws Exception {
		carrusel.getChildAt(i).performClick();
		Activity s = Robolectric.buildActivity(ActividadSponsor.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The description's movement method being set is taken as the sign that the screen has
		// finished loading.
		ServicioDePrueba.esperar(() -> ((TextView) s.findViewById(R.id.textViewSponsorDescripcion)).getMovementMethod() != null);
		return s;
	}
}
