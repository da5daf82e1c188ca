// Stand-in for Google Maps' SupportMapFragment (map renderer): hands out a GoogleMap and shows a
// plain view that lists its camera target and markers instead of a drawn map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	/**
	 * Never null, unlike Google Maps before its map is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		frame.setBackgroundColor(Color.rgb(0xDD, 0xEE, 0xDD));
		TextView label = new TextView(getActivity());
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER);
		frame.addView(label, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		map.showOn(label);
		return frame;
	}
}
