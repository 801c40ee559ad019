package es.LanleVex.WhatHappensIbiza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servicio.ServicioWeb;

/**
 * The README's start command: does the host's part and no more. The web-service replacement runs
 * on the sample data of stubs/datos, Robolectric creates Pool and creates and resumes the launcher
 * activity, and what the home screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

	@Test
	public void arrancar() throws Exception {
		ServicioWeb servicio = ServicioWeb.arrancar(new File("stubs/datos"));
		try {
			LanleVex home = Robolectric.buildActivity(LanleVex.class).setup().get();
			ViewGroup carrusel = (ViewGroup) home.findViewById(R.id.layoutCarrusel);
			// The update and the carousel run off the UI thread; their results come back through it.
			for (int i = 0; i < 300 && carrusel.getChildCount() == 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			System.out.println("Home screen:");
			mostrar((ViewGroup) home.getWindow().getDecorView(), "");
		} finally {
			servicio.parar();
		}
	}

	private static void mostrar(ViewGroup grupo, String sangria) {
		for (int i = 0; i < grupo.getChildCount(); i++) {
			View v = grupo.getChildAt(i);
			if (v instanceof Button)
				System.out.println(sangria + "[" + ((Button) v).getText() + "]");
			else if (v instanceof ViewGroup)
				mostrar((ViewGroup) v, v.getId() == R.id.layoutCarrusel ? sangria + "  carousel: " : sangria);
		}
	}
}
