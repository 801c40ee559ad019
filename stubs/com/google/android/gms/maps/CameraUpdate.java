// Stand-in for the Google Maps Android API (play-services-maps): a camera move, kept as the place
// to centre on and the zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public LatLng getTarget() { return this.target; }

	public float getZoom() { return this.zoom; }
}
