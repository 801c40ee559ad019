/*
 * Tests the shop list and shop detail screens against a ServicioDePrueba that serves four TIENDAS
 * rows and two pictures. Setup opens the list the way the home screen does. It then runs the main
 * looper until the grid has its adapter, since the shops load in the background. detalle clicks a
 * grid position and opens the detail screen that click started, waiting in the same way for its
 * name. pulsar clicks a button and reports the page it opened.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TiendaTest {

	ServicioDePrueba servicio;
	ActividadTienda tiendas;

	@Before
	public void arrancar() throws Exception {
		servicio = new ServicioDePrueba().tabla("TIENDAS",
				"1\tTienda Isla\thttp://tiendaisla.example\tSouvenirs\tRecuerdos\thttp://facebook.com/tiendaisla\t@tiendaisla\t38.91\t1.432\t2025-05-01 10:00:00",
				"2\tZapatos\tzapatos.example\t\t\tfacebook.com/zapatos\ttwitter.com/zapatos\t38.9\t1.4\t2025-05-01 10:00:00",
				"3\tavenida\t\t\t\t\t\t38.9\t1.4\t2025-05-01 10:00:00",
				"4\tTabaco\t\t\t\t\thttps://twitter.com/tabaco\t38.9\t1.4\t2025-05-01 10:00:00")
				.imagen("img/tiendas/icono_tienda_1.png").imagen("img/tiendas/tienda_1.png").arrancar();
		// lanzarTiendas only starts the list activity; the intent it started is then built into a
		// real activity.
		LanleVex home = Robolectric.buildActivity(LanleVex.class).get();
		home.lanzarTiendas(null);
		tiendas = Robolectric.buildActivity(ActividadTienda.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ServicioDePrueba.esperar(() -> grid().getAdapter() != null);
	}

	@After
	public void parar() {
		servicio.parar();
	}

	GridView grid() {
		return (GridView) tiendas.findViewById(R.id.gridViewTienda);
	}

	ActividadTiendaDetalle detalle(int posicion) throws Exception {
		grid().performItemClick(null, posicion, posicion);
		ActividadTiendaDetalle d = Robolectric.buildActivity(ActividadTiendaDetalle.class, shadowOf(tiendas).getNextStartedActivity()).setup().get();
		// The detail screen fills in its text only after its background load posts back, so the
		// test waits for the name.
		ServicioDePrueba.esperar(() -> ((TextView) d.findViewById(R.id.textViewAcTiendaNombre)).length() > 0);
		return d;
	}

	/** The page a button opens, or null when it opens none. */
	static String pulsar(Activity a, int boton) {
		a.findViewById(boton).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getAction() + " " + i.getDataString();
	}

	@Test
	public void tiendasYDetalle() throws Exception {
		assertEquals(4, grid().getAdapter().getCount());
		assertEquals("Tienda Isla", ((TextView) grid().getAdapter().getView(0, null, grid()).findViewById(R.id.textViewTiendaNombre)).getText().toString());
		tiendas.findViewById(R.id.textViewSale).performClick();
		assertTrue(shadowOf(tiendas).getNextStartedActivity().getDataString().startsWith("http://www.ticktackticket.com/"));

		// the service changes the shop's description after the grid loaded
		new File(servicio.carpeta, "TIENDAS.tsv").delete();
		servicio.tabla("TIENDAS", "1\tTienda Isla\thttp://tiendaisla.example\tSouvenirs\tRecuerdos de Ibiza\thttp://facebook.com/tiendaisla\t@tiendaisla\t38.91\t1.432\t2025-06-01 10:00:00");
		// The detail asks the service again instead of reusing the grid's rows, so it shows the
		// new description.
		ActividadTiendaDetalle d = detalle(0);
		assertEquals("Tienda Isla", ((TextView) d.findViewById(R.id.textViewAcTiendaNombre)).getText().toString());
		assertEquals("Recuerdos de Ibiza", ((TextView) d.findViewById(R.id.textViewAcTiendaDesc)).getText().toString());
		// This is the width of the picture served under img/tiendas/tienda_1.png.
		assertEquals(16, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imageViewTiendaGrande)).getDrawable()).getBitmap().getWidth());
		// @tiendaisla becomes a twitter.com address, while the Facebook and web links open as
		// stored.
		assertEquals(Intent.ACTION_VIEW + " https://twitter.com/tiendaisla", pulsar(d, R.id.btnTiendaTwitter));
		assertEquals(Intent.ACTION_VIEW + " http://facebook.com/tiendaisla", pulsar(d, R.id.btnTiendaFB));
		assertEquals(Intent.ACTION_VIEW + " http://tiendaisla.example", pulsar(d, R.id.btnEntradas));
		d.findViewById(R.id.btnTiendaRuta).performClick();
		Intent ruta = shadowOf(d).getNextStartedActivity();
		// The route button passes the shop's coordinates 38.91 and 1.432 to RutaMapa.
		assertEquals(RutaMapa.class.getName(), ruta.getComponent().getClassName());
		assertEquals(38.91, ruta.getDoubleExtra("Latitud", 0), 0);
		assertEquals(1.432, ruta.getDoubleExtra("Longitud", 0), 0);
	}

	@Test
	public void enlacesSinHttpOVacios() throws Exception {
		ActividadTiendaDetalle d = detalle(1);
		assertEquals(Intent.ACTION_VIEW + " http://twitter.com/zapatos", pulsar(d, R.id.btnTiendaTwitter));
		assertNull(pulsar(d, R.id.btnTiendaFB));
		assertNull(pulsar(d, R.id.btnEntradas));
		// Position 2 has every link empty, so no button opens a page.
		d = detalle(2);
		assertNull(pulsar(d, R.id.btnTiendaTwitter));
		assertNull(pulsar(d, R.id.btnTiendaFB));
		assertNull(pulsar(d, R.id.btnEntradas));
		assertEquals(Intent.ACTION_VIEW + " https://twitter.com/tabaco", pulsar(detalle(3), R.id.btnTiendaTwitter));
	}

	@Test
	public void ordenPorInicialSinMayusculas() {
		// The list is copied so that sorting leaves the activity's own list alone.
		List<Tienda> lista = new ArrayList<Tienda>(tiendas.tiendas);
		// Collections.sort is stable, so shops with the same initial keep their order from the
		// copied list.
		Collections.sort(lista);
		String nombres = "";
		for (Tienda t : lista)
			nombres += t.getNombre() + ",";
		// only the first letter counts: Tienda Isla stays before Tabaco
		assertEquals("avenida,Tienda Isla,Tabaco,Zapatos,", nombres);
	}
}
