// Stand-in for Google Maps' CameraUpdateFactory (map renderer): makes camera updates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}
}
