package es.LanleVex.WhatHappensIbiza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;

import servicio.ServicioWeb;

/**
 * Test helper: the web-service replacement of stubs/ on a data folder that each test fills, with the
 * column headers of the sample tables in stubs/datos.
 */
class ServicioDePrueba {

	final File carpeta;
	ServicioWeb servicio;

	ServicioDePrueba() throws Exception {
		carpeta = Files.createTempDirectory("datos").toFile();
	}

	/** Adds rows (tab-separated, the update time last) to a table, creating it with the sample's header. */
	ServicioDePrueba tabla(String tabla, String... filas) throws Exception {
		File f = new File(carpeta, tabla + ".tsv");
		if (!f.exists()) {
			List<String> muestra = Files.readAllLines(new File("stubs/datos/" + tabla + ".tsv").toPath());
			for (String linea : muestra)
				if (!linea.startsWith("#")) {
					Files.write(f.toPath(), (linea + "\n").getBytes(StandardCharsets.UTF_8));
					break;
				}
		}
		for (String fila : filas)
			Files.write(f.toPath(), (fila + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		return this;
	}

	/** Serves a small picture under the given path (img/...). */
	ServicioDePrueba imagen(String ruta) throws Exception {
		File f = new File(carpeta, ruta);
		f.getParentFile().mkdirs();
		Files.copy(new File("stubs/datos/img/fiestas/cartel_1.jpg").toPath(), f.toPath());
		return this;
	}

	ServicioDePrueba arrancar() throws Exception {
		servicio = ServicioWeb.arrancar(carpeta);
		// the user allowed location when the launcher asked
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		return this;
	}

	void parar() {
		if (servicio != null)
			servicio.parar();
	}

	/** Holds back the background tasks that AsyncTask runs one at a time, until the latch is counted down. */
	static CountDownLatch retener() {
		CountDownLatch retenida = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { retenida.await(); } catch (InterruptedException e) {} });
		return retenida;
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	static void esperar(Callable<Boolean> condicion) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}
}
