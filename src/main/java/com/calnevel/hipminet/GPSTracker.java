/*
 * Takes one position snapshot when it is built. It asks GPS first and the network provider only if
 * GPS gave nothing. The getters read that stored fix and never refresh it, so a newer position
 * needs a new instance.
 */
package com.calnevel.hipminet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known position, from the GPS provider or else the network provider, taken
 * when it is built. With neither enabled or neither knowing a position, canGetLocation is false.
 */
public class GPSTracker {

	private Context mContext;
	private Location location;

	public GPSTracker(Context context) {
		this.mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		// The loop stops at the first non-null fix. An enabled GPS provider with no cached fix
		// still lets the network provider be tried.
		for (int i = 0; i < providers.length && location == null; i++) {
			if (locationManager.isProviderEnabled(providers[i])) {
				location = locationManager.getLastKnownLocation(providers[i]);
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// With no fix this returns 0, which a real position on the equator also gives, so check
		// canGetLocation first.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system location settings. A provider enabled there only counts for a
				// GPSTracker built afterwards.
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
