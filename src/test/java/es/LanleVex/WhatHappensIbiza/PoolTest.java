/*
 * Checks Pool's in-memory cache of parties, sponsors and shops. Before the update, lookups return
 * objects without the row (party and sponsor id -1), and these are not cached. After the
 * synchronous update, repeated lookups return the same instance, and later database changes stay
 * unseen. The five-argument lookup with true as its last argument re-reads the row into that same
 * cached instance.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoolTest {

	ServicioDePrueba servicio;
	/**
	 * The application context each Pool lookup receives.
	 */
	Context c;

	@Before
	public void arrancar() throws Exception {
		c = RuntimeEnvironment.getApplication();
		servicio = new ServicioDePrueba()
				.tabla("FIESTAS", "1\t1\tOpening\tOpening\tApertura\t\t\t23:00\t06:00\t2025-06-01\t50\t\t0\t\t2025-05-10 12:00:00")
				.tabla("SPONSORS", "1\tBebidas Isla\tbebidas.example\t\t\t1\t2025-05-01 10:00:00")
				.tabla("TIENDAS", "1\tTienda Isla\t\t\t\t\t\t38.91\t1.432\t2025-05-01 10:00:00").arrancar();
	}

	@After
	public void parar() {
		servicio.parar();
	}

	@Test
	public void guardaLoLeidoPeroNoLoQueFalta() {
		// before the update the rows are missing, and what comes back is not kept
		assertEquals(-1, Pool.getFiesta(c, 1, false).getId_fiesta());
		assertEquals(-1, Pool.getSponsor(c, 1, false).getId_sponsor());
		assertNotEquals(1, Pool.getTienda(c, 1, false).getId_tienda());
		// Fills the local database from the service synchronously.
		Pool.getWorker().comprobarUpdatesNoAsync();

		Fiesta f = Pool.getFiesta(c, 1, false);
		assertEquals("Opening", f.getNombre());
		// A second lookup returns the very instance the first one cached.
		assertSame(f, Pool.getFiesta(c, 1, false));
		Sponsor s = Pool.getSponsor(c, 1, false);
		assertEquals("Bebidas Isla", s.getNombre());
		assertSame(s, Pool.getSponsor(c, 1, false));
		Tienda t = Pool.getTienda(c, 1, false);
		assertEquals("Tienda Isla", t.getNombre());
		assertSame(t, Pool.getTienda(c, 1, false));
	}

	@Test
	public void recachearRelee() {
		Pool.getWorker().comprobarUpdatesNoAsync();
		Fiesta f = Pool.getFiesta(c, 1, false);
		Tienda t = Pool.getTienda(c, 1, false);
		SQLiteDatabase db = Pool.getWorker().getWritableDatabase();
		db.execSQL("UPDATE FIESTAS SET nombre=? WHERE id_fiesta=?", new Object[] {"Closing", 1});
		db.execSQL("UPDATE TIENDAS SET nombre=?, latitud=? WHERE id_tienda=?", new Object[] {"Tienda Mar", 39.0, 1});

		// Rows changed directly in the database aren't seen while the cached objects are served.
		assertEquals("Opening", Pool.getFiesta(c, 1, false).getNombre());
		assertEquals("Tienda Isla", Pool.getTienda(c, 1, false).getNombre());
		// The same instance comes back, now holding the new name, and for the shop the new
		// latitude.
		assertSame(f, Pool.getFiesta(c, 1, false, false, true));
		assertEquals("Closing", f.getNombre());
		assertSame(t, Pool.getTienda(c, 1, false, false, true));
		assertEquals("Tienda Mar", t.getNombre());
		assertEquals(39.0, t.getLatitud(), 0);
	}
}
