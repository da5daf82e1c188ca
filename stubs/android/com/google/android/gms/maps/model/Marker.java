// Stand-in for Google Maps' Marker (map renderer): a marker that a GoogleMap holds.
package com.google.android.gms.maps.model;

/**
 * Immutable, unlike Google Maps' Marker.
 */
public class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
