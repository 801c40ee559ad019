/*
 * Centres a map on a destination taken from the intent and marks it with a title in Spanish or
 * English. onCreate builds destino and asks the map fragment for its map. onMapReady then moves
 * the camera and adds the marker.
 */
package es.LanleVex.WhatHappensIbiza;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Map centred on the place given by the "Latitud" and "Longitud" extras, with a marker on it.
 */
public class RutaMapa extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Set in onCreate before the map is requested, so onMapReady always finds it.
	 */
	private LatLng destino;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Pool.setApplicationLaunch(true);
		FlurryAgent.onPageView();

		setContentView(R.layout.activity_ruta_mapa);
		Bundle b = getIntent().getExtras();
		// Bundle.getDouble gives 0.0 for a missing key, which places the point at latitude 0,
		// longitude 0.
		destino = new LatLng(b.getDouble("Latitud"), b.getDouble("Longitud"));

		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	public void onMapReady(GoogleMap map) {
		// Zoom level 15, with the camera jumping rather than animating.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(destino, 15));
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
			map.addMarker(new MarkerOptions().position(destino).title("Destino"));
		} else {
			map.addMarker(new MarkerOptions().position(destino).title("Destination"));
		}
	}
}
