// Stand-in for Google Maps' GoogleMap (map renderer): keeps its camera and markers, and lists them
// on the plain view of its SupportMapFragment; nothing is drawn.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Each change, including animateCamera, which jumps at once with no animation, rewrites the label
 * text; until showOn gives a label, changes are only kept.
 */
public class GoogleMap {

	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
	private final List<Marker> markers = new ArrayList<Marker>();
	private boolean myLocation;
	private TextView label;

	public void setMyLocationEnabled(boolean enabled) {
		myLocation = enabled;
		show();
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		show();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		show();
		return marker;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	void showOn(TextView label) {
		this.label = label;
		show();
	}

	private void show() {
		if (label == null) {
			return;
		}
		StringBuilder text = new StringBuilder("Map at " + camera.target + ", zoom " + camera.zoom);
		if (myLocation) {
			text.append("\n(my location shown)");
		}
		for (Marker marker : markers) {
			text.append("\n\u2022 ").append(marker.getTitle());
		}
		label.setText(text);
	}
}
