/*
 * Tests SQLWorker's local SQLite tables under Robolectric against a ServicioDePrueba that serves
 * tab-separated tables from a temporary folder. A test fills the service tables it needs and
 * starts the service, plants local rows through sql, runs the worker's sync or recache calls, then
 * reads the result back through leer. The purely local tests never start the service.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SQLWorker keeps the local tables as the service holds them and reads them back. */
@RunWith(RobolectricTestRunner.class)
public class SQLWorkerTest {

	private ServicioDePrueba servicio;
	private SQLWorker w;

	@Before
	public void preparar() throws Exception {
		servicio = new ServicioDePrueba();
		w = Pool.getWorker();
	}

	@After
	public void parar() {
		servicio.parar();
	}

	/**
	 * Builds a service FIESTAS row: fiesta(2, d, act) gives id 2, 1 in the second column, name F2,
	 * hours 23:00 to 06:00, date d and, last, the update time act.
	 */
	private static String fiesta(int id, String fecha, String act) {
		return id + "\t1\tF" + id + "\t\t\t\t\t23:00\t06:00\t" + fecha + "\t\t\t0\t\t" + act;
	}

	private void sql(String sql, Object... args) {
		w.getWritableDatabase().execSQL(sql, args);
	}

	/**
	 * Gives the first column of each row as text, in query order; an SQL NULL comes back as null,
	 * as in [DJ Nuevo, null].
	 */
	private List<String> leer(String consulta) {
		Cursor c = w.getReadableDatabase().rawQuery(consulta, null);
		List<String> r = new ArrayList<String>();
		while (c.moveToNext())
			r.add(c.getString(0));
		c.close();
		return r;
	}

	private static List<Integer> ids(Fiesta[] fiestas) {
		List<Integer> r = new ArrayList<Integer>();
		for (Fiesta f : fiestas)
			r.add(f.getId_fiesta());
		return r;
	}

	@Test
	public void sincronizaSoloLasTablasNuevasOVacias() throws Exception {
		String act = "2025-05-10 12:00:00";
		servicio.tabla("DJS", "1\tDJ Uno\t\t\t\t\t\t\t" + act).tabla("FIESTAS", fiesta(1, "2025-06-01", act))
				.tabla("REL_DJS_FIESTAS", "1\t1\t0\t" + act).tabla("REL_PROMOTORES_FIESTAS", "1\t1\t0\t" + act)
				.tabla("TIENDAS", "1\tTienda\t\t\t\t\t\t0\t0\t" + act).tabla("BANNERS", "1\tB\tgrande\t\t2020-01-01 00:00:00\t2099-01-01 00:00:00\t" + act)
				.tabla("OFERTAS_SPONSORS", "1\t1\t\t\t\t\t\t\t\t\t\t\t\t0\t0\t" + act).arrancar();
		// Row 99 goes into each table through its id column, which shows, table by table, what the
		// sync does to rows that exist only locally.
		String tablas[][] = {{"DJS", "id_dj"}, {"FIESTAS", "id_fiesta"}, {"REL_DJS_FIESTAS", "id_dj"},
				{"BANNERS", "id_banner"}, {"OFERTAS_SPONSORS", "id_sponsor"}};
		for (String[] t : tablas)
			sql("INSERT INTO " + t[0] + "(" + t[1] + ") VALUES (99)");
		// FIESTAS is as new as the service: kept; REL_PROMOTORES_FIESTAS and TIENDAS are dated later but empty: filled
		sql("UPDATE ACTUALIZACIONES SET fechaUltimaActualizacion=? WHERE tabla=?", act, "FIESTAS");
		for (String t : new String[] {"REL_PROMOTORES_FIESTAS", "TIENDAS"})
			sql("UPDATE ACTUALIZACIONES SET fechaUltimaActualizacion=? WHERE tabla=?", "2030-01-01 00:00:00", t);
		w.comprobarUpdatesNoAsync();
		// tables with ids take INSERT OR REPLACE, the others are emptied and filled
		String esperado[] = {"[1, 99]", "[99]", "[1]", "[1]", "[1]"};
		// The expected results are: DJS keeps local 99 beside served 1; FIESTAS is skipped, so it
		// holds only 99; REL_DJS_FIESTAS, BANNERS and OFERTAS_SPONSORS end with just the served 1.
		for (int i = 0; i < tablas.length; i++)
			assertEquals(tablas[i][0], esperado[i], leer("SELECT " + tablas[i][1] + " FROM " + tablas[i][0] + " ORDER BY 1").toString());
		assertEquals("[1]", leer("SELECT id_fiesta FROM REL_PROMOTORES_FIESTAS").toString());
		assertEquals("[1]", leer("SELECT id_tienda FROM TIENDAS").toString());
		assertEquals(act, w.getFechaActualizacionLocal("DJS"));

		w.comprobarTablaNoAsync("FIESTAS");
		assertEquals("[99]", leer("SELECT id_fiesta FROM FIESTAS").toString());
		String nueva = "2025-06-01 09:00:00";
		// tabla appends, so the service keeps its old rows too: DJS serves id 1 twice, the later
		// one named DJ Nuevo, and FIESTAS serves ids 1 and 2.
		servicio.tabla("DJS", "1\tDJ Nuevo\t\t\t\t\t\t\t" + nueva).tabla("FIESTAS", fiesta(2, "2025-06-02", nueva));
		w.comprobarTablaNoAsync("DJS");
		w.comprobarTablaNoAsync("FIESTAS");
		// DJS keeps the planted 99 with a null name, while FIESTAS, now newer on the service,
		// loses it.
		assertEquals("[DJ Nuevo, null]", leer("SELECT nombre FROM DJS ORDER BY id_dj").toString());
		assertEquals(nueva, w.getFechaActualizacionLocal("DJS"));
		assertEquals("[1, 2]", leer("SELECT id_fiesta FROM FIESTAS ORDER BY 1").toString());
	}

	@Test
	public void recacheaUnaFilaYTraeFiestasYRelaciones() throws Exception {
		String act = "2025-05-10 12:00:00";
		servicio.tabla("DJS", "1\tDJ Uno\t\t\t\t\t\t\t" + act).tabla("FIESTAS", fiesta(1, "2025-06-01", act), fiesta(2, "2025-06-02", act))
				.tabla("REL_DJS_FIESTAS", "1\t1\t0\t" + act, "1\t2\t1\t" + act, "2\t2\t0\t" + act)
				.tabla("REL_PROMOTORES_FIESTAS", "3\t2\t0\t" + act).arrancar();
		// the database a reader holds while the updates run
		SQLiteDatabase abierta = w.getReadableDatabase();
		// Row 1 is stale and row 2 exists only locally, so the recache must replace just id 1.
		sql("INSERT INTO DJS(id_dj, nombre) VALUES (1, 'viejo'), (2, 'otro')");
		w.recachearElemento("DJS", "id_dj", 1, "devolverDjsParaIdDj?idDj=1");
		assertEquals("[DJ Uno, otro]", leer("SELECT nombre FROM DJS ORDER BY id_dj").toString());
		// the DJ's parties: the relation marked borrado is left out
		w.actualizarFiestas("devolverFiestasParaIdDj?idDj=1");
		assertEquals("[F1]", leer("SELECT nombre FROM FIESTAS").toString());
		// The two calls merge without duplicates: the pair DJ 1 and party 2 arrives in both but is
		// stored once. It keeps its borrado 1, unlike in the party query above, which left that
		// party out.
		w.actualizarRelDjsFiestas(SQLWorker.CAMPO_DJ, 1);
		w.actualizarRelDjsFiestas(SQLWorker.CAMPO_FIESTA, 2);
		assertEquals("[1 1 0, 1 2 1, 2 2 0]", leer("SELECT id_dj||' '||id_fiesta||' '||borrado FROM REL_DJS_FIESTAS ORDER BY 1").toString());
		w.actualizarRelPromotoresFiestas(SQLWorker.CAMPO_PROMOTOR, 3);
		assertEquals("[3 2 0]", leer("SELECT id_promotor||' '||id_fiesta||' '||borrado FROM REL_PROMOTORES_FIESTAS").toString());
		// The updates must leave open a database that a reader already holds.
		assertTrue(abierta.isOpen());
	}

	/**
	 * LocalDate and LocalTime arguments are bound as their text, such as 2025-06-01 for a date.
	 */
	private void fiesta(int id, Object fecha, Object inicio, Object fin) {
		sql("INSERT INTO FIESTAS(id_fiesta, id_local, nombre, fecha, hora_inicio, hora_fin) VALUES (?, 1, 'F', ?, ?, ?)", id, fecha, inicio, fin);
	}

	@Test
	public void fiestasDeHoyYDeAhora() {
		LocalDate hoy = LocalDate.now(ZoneOffset.UTC);
		LocalDateTime en50 = LocalDateTime.now(ZoneOffset.UTC).plusMinutes(50).withNano(0), en70 = en50.plusMinutes(20);
		// hora_fin before hora_inicio: yesterday's party 1 ends today and is still on; 2 ended yesterday
		fiesta(1, hoy.minusDays(1), "23:59:59", "23:59:58");
		fiesta(2, hoy.minusDays(1), "23:59:58", "23:59:59");
		// 3 starts in 50 minutes, 4 in 70; 5 was today and is over
		fiesta(3, en50.toLocalDate(), en50.toLocalTime(), en50.toLocalTime());
		fiesta(4, en70.toLocalDate(), en70.toLocalTime(), en70.toLocalTime());
		fiesta(5, hoy, "00:00", "00:00");
		// The now-list holds parties that are on now or start soon: 50 minutes ahead is in and 70
		// is out, so the cut-off lies between them. Parties 2 and 5, already over, are out.
		assertEquals(Arrays.asList(1, 3), ids(w.getFiestasWA(false)));
		List<Integer> deHoy = ids(w.getFiestasHoy(false));
		deHoy.remove((Integer) 4); // today's or tomorrow's, by the hour the test runs
		assertEquals(Arrays.asList(1, 3, 5), deHoy);
	}

	@Test
	public void diasConFiestaDelMes() {
		// i % 2 alternates the venues: 11-30 and 12-31 go to venue 1, 12-05 and 2026-01-01 to
		// venue 2.
		String fechas[] = {"2025-11-30", "2025-12-05", "2025-12-31", "2026-01-01"};
		for (int i = 0; i < fechas.length; i++)
			sql("INSERT INTO FIESTAS(id_fiesta, id_local, fecha) VALUES (?, ?, ?)", i, 1 + i % 2, fechas[i]);
		// Only December 2025 counts, with days unpadded between commas. -1 takes the days of both
		// venues, 1 only those of venue 1.
		assertEquals(",5,31,", w.getDiasConFiestaParaMes(12, 2025, -1));
		assertEquals(",31,", w.getDiasConFiestaParaMes(12, 2025, 1));
	}

	@Test
	public void idsDeLasTablas() {
		sql("INSERT INTO DJS(id_dj) VALUES (3), (7)");
		sql("INSERT INTO LOCALES(id_local, notificaciones) VALUES (1, 1), (2, 0), (4, 1)");
		// An empty table gives 0 as max id and an empty id array; the ids come in ascending order.
		assertEquals(7, w.getMaxIdTabla("DJS"));
		assertEquals(0, w.getMaxIdTabla("SPONSORS"));
		assertEquals("[3, 7]", Arrays.toString(w.getIdsFromTable("DJS")));
		assertEquals("[]", Arrays.toString(w.getIdsFromTable("PROMOTORES")));
		assertEquals("[1, 4]", Arrays.toString(w.getLocalesNotificables()));
	}
}
