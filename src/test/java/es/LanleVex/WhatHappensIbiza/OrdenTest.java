/*
 * Checks the compareTo of Fiesta, DJ, Sitio and Promotor by inserting rows straight into the local
 * database, reading them back through Pool and sorting them. No service is started here. ordenar
 * sorts a list in place and returns the chosen key of each element in the resulting order.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sort orders of the lists (MuestraLista, MuestraListaDJ): compareTo of Fiesta, DJ, Sitio and Promotor. */
@RunWith(RobolectricTestRunner.class)
public class OrdenTest {

	final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs SQL with bound values on the worker's writable database.
	 */
	private static void fila(String sql, Object... valores) {
		Pool.getWorker().getWritableDatabase().execSQL(sql, valores);
	}

	private static <T extends Comparable<T>> String ordenar(List<T> lista, Function<T, Object> clave) {
		// Collections.sort is stable, so elements that compare equal keep their insertion order,
		// which the names test relies on.
		Collections.sort(lista);
		ArrayList<Object> claves = new ArrayList<Object>();
		for (T t : lista)
			claves.add(clave.apply(t));
		return claves.toString();
	}

	@Test
	public void fiestasPorPrioridadLuegoFechaYHora() {
		// Venue 1 gets priority 2 and venue 2 priority 1.
		fila("INSERT INTO LOCALES(id_local, prioridad) VALUES (1, 2), (2, 1)");
		Object[][] fiestas = {{10, 1, "2025-06-02", "01:00"}, {11, 1, "2025-06-01", "23:00"}, {12, 1, "2025-06-01", "22:00"},
				{13, 2, "2025-07-01", "23:00"}, {14, 1, "2024-12-31", "23:59"}};
		ArrayList<Fiesta> lista = new ArrayList<Fiesta>();
		for (Object[] f : fiestas) {
			fila("INSERT INTO FIESTAS(id_fiesta, id_local, fecha, hora_inicio) VALUES (?, ?, ?, ?)", f);
			// Each party is read through Pool right after its own insert.
			lista.add(Pool.getFiesta(app, (Integer) f[0], false));
		}
		// the venue's priority outranks the date; then the date, then the start time
		assertEquals("[13, 14, 12, 11, 10]", ordenar(lista, Fiesta::getId_fiesta));
	}

	@Test
	public void nombresPorSuInicial() {
		String[] nombres = {"Torre", "terraza", "arena", "Club"};
		ArrayList<DJ> djs = new ArrayList<DJ>();
		ArrayList<Sitio> locales = new ArrayList<Sitio>();
		ArrayList<Promotor> promotores = new ArrayList<Promotor>();
		// The same name goes under the same id in the DJ, venue and promoter tables.
		for (int i = 1; i <= nombres.length; i++) {
			fila("INSERT INTO DJS(id_dj, nombre) VALUES (?, ?)", i, nombres[i - 1]);
			fila("INSERT INTO LOCALES(id_local, nombre) VALUES (?, ?)", i, nombres[i - 1]);
			fila("INSERT INTO PROMOTORES(id_promotor, nombre) VALUES (?, ?)", i, nombres[i - 1]);
			djs.add(Pool.getDj(app, i, false));
			locales.add(Pool.getLocal(app, i, false));
			promotores.add(Pool.getPromotor(app, i, false));
		}
		// only the first letter counts, whatever its case: names with the same one keep their order
		String orden = "[arena, Club, Torre, terraza]";
		assertEquals(orden, ordenar(djs, DJ::getNombre));
		assertEquals(orden, ordenar(locales, Sitio::getNombre));
		assertEquals(orden, ordenar(promotores, Promotor::getNombre));
	}
}
