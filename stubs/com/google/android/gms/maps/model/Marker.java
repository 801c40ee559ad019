// Stand-in for the Google Maps Android API (play-services-maps): a marker put on the map.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;

	// Public so GoogleMap, in the package above, can build it from its options.
	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() { return this.position; }

	public String getTitle() { return this.title; }

	public String getSnippet() { return this.snippet; }
}
