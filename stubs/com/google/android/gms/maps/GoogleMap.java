// Stand-in for the Google Maps Android API (play-services-maps): a map that draws nothing but keeps
// what the app sets on it (map type, camera, my-location flag, markers, listeners) so it can be read
// back, and passes an info-window click to the app's listener.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private int mapType = 1;
	private boolean myLocationEnabled;
	private CameraUpdate camara;
	private final List<Marker> marcadores = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap() {
	}

	public void setMapType(int type) { this.mapType = type; }

	public int getMapType() { return this.mapType; }

	public void setMyLocationEnabled(boolean enabled) { this.myLocationEnabled = enabled; }

	public boolean isMyLocationEnabled() { return this.myLocationEnabled; }

	public void moveCamera(CameraUpdate update) { this.camara = update; }

	// Added for reading back: the last camera move, or null before any.
	public CameraUpdate getCameraUpdate() { return this.camara; }

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		this.marcadores.add(marker);
		return marker;
	}

	// Added for reading back: the markers in the order they were added.
	public List<Marker> getMarkers() { return this.marcadores; }

	public void setOnMarkerClickListener(OnMarkerClickListener listener) { this.markerClickListener = listener; }

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { this.infoWindowClickListener = listener; }

	// Added in place of a user's tap on the marker's info window.
	public void clickInfoWindow(Marker marker) {
		if (this.infoWindowClickListener != null)
			this.infoWindowClickListener.onInfoWindowClick(marker);
	}
}
