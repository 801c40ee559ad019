package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route map is centred on the place given, with a marker on it titled in the user's language. */
@RunWith(RobolectricTestRunner.class)
public class RutaMapaTest {

	@Test
	public void ruta() {
		GoogleMap mapa = mapa();
		CameraUpdate camara = mapa.getCameraUpdate();
		assertEquals(38.9089, camara.getTarget().latitude, 0);
		assertEquals(1.436, camara.getTarget().longitude, 0);
		assertEquals(1, mapa.getMarkers().size());
		Marker m = mapa.getMarkers().get(0);
		assertEquals(38.9089, m.getPosition().latitude, 0);
		assertEquals(1.436, m.getPosition().longitude, 0);
		assertEquals("Destination", m.getTitle());
		Locale.setDefault(new Locale("es", "ES"));
		assertEquals("Destino", mapa().getMarkers().get(0).getTitle());
	}

	/** RutaMapa keeps no map of its own: the fragment hands the same one to any later caller. */
	static GoogleMap mapa() {
		// as Local, Party and the shop build it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RutaMapa.class).putExtra("Latitud", 38.9089).putExtra("Longitud", 1.436);
		RutaMapa ruta = Robolectric.buildActivity(RutaMapa.class, intent).setup().get();
		final GoogleMap[] mapa = new GoogleMap[1];
		((SupportMapFragment) ruta.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
		return mapa[0];
	}
}
