/*
 * Shows one place on a Google Map: the name, address, latitude and longitude arrive as string
 * extras from show(). onCreate fills two text views, parses the coordinates into doubles, centres
 * the map there at zoom 16 with a marker, and wires the same slide menu the other screens use. A
 * logout broadcast finishes the screen.
 */
package com.calnevel.hipminet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DetailMapActivity extends FragmentActivity {
	
	// Google Map
	private GoogleMap map;
	
	private TextView address;
	private TextView nameplace;
	/**
	 * Raw string extras as passed to show(); LAT and LON are parsed into lat and lon.
	 */
	private String NAME;
	private String ADD;
	private String LAT;
	private String LON;
	
	private Double lat;
	private Double lon;
	
	/**
	 * True while the slide menu is open; the menu button toggles it and each menu entry sets it
	 * back to false.
	 */
	protected boolean state;
	protected View buttMenu;
	protected View areaMenu;
	private ImageButton buttShareAct;
	private ImageButton buttSharePic;
	private ImageButton buttColl;
	private ImageButton buttProfile;
	
	private BroadcastReceiver logoutReceiver;
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	    EasyTracker.getTracker().sendView("Android - Detail Place Menu");
	  }
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_map_detail);

		logoutReceiver = new LogoutReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver, intentFilter);
		
		NAME = (String) getIntent().getSerializableExtra("NAME");
		ADD = (String) getIntent().getSerializableExtra("ADD");
		LAT = (String) getIntent().getSerializableExtra("LAT");
		LON = (String) getIntent().getSerializableExtra("LON");
		
		buttMenu = (ImageButton) findViewById(R.id.menubutton);
		areaMenu = (LinearLayout) findViewById(R.id.areamenu);		
	
		nameplace = (TextView) findViewById(R.id.nameplace);
		address = (TextView) findViewById(R.id.address);
				
		nameplace.setText(NAME);
		address.setText(ADD);
		
		// Double.valueOf throws on a missing or non-numeric extra, so onCreate fails for such
		// input.
		lat = Double.valueOf(LAT);
		lon = Double.valueOf(LON);
		
		// Must follow the coordinate parsing because the camera and the marker use lat and lon.
		initilizeMap();
		
		buttonMenu();
		
		buttMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(state==false){
					buttMenu.setBackgroundResource(R.drawable.button_menu_uf2);
					areaMenu.setVisibility(View.VISIBLE);
					state=true;
				}else{
					buttMenu.setBackgroundResource(R.drawable.bg_menu);
					areaMenu.setVisibility(View.GONE);
					state=false;
				}
			}
		});
				
	}
	
	/**
	 * Reads the map from the fragment with id map, turns on the my-location layer, animates the
	 * camera to the place at zoom 16 and adds a marker whose info window shows the name and
	 * address.
	 */
	private void initilizeMap() {
        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        map = mapFrag.getMap();
        
        map.setMyLocationEnabled(true);
        
        CameraPosition cameraPosition = new CameraPosition.Builder()
        .target(new LatLng(lat, lon))
        .zoom(16)
        .build();
        
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        
        map.addMarker(new MarkerOptions().position(
				new LatLng(lat, lon)).
				title(NAME).
    			snippet(ADD));
    }
	
	/**
	 * Each menu entry closes the menu, restores the menu icon, opens its screen and resets state.
	 */
	public void buttonMenu(){
		buttShareAct = (ImageButton) findViewById(R.id.shareact);
		buttSharePic = (ImageButton) findViewById(R.id.sharepic);
		buttColl = (ImageButton) findViewById(R.id.collague);
		buttProfile = (ImageButton) findViewById(R.id.profile);

		buttShareAct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ShareActivity.show(DetailMapActivity.this);
				state = false;
			}
		});
		
		buttSharePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				SharePictureActivity.show(DetailMapActivity.this);
				state = false;
			}
		});
		
		buttColl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				CollagueActivity.show(DetailMapActivity.this);
				state = false;
			}
		});
		
		buttProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				areaMenu.setVisibility(View.GONE);
				buttMenu.setBackgroundResource(R.drawable.bg_menu);
				ProfileTimelineActivity.show(DetailMapActivity.this);
				state = false;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * All four values go as strings; lat and lon must parse as decimals, for example "-6.2" and
	 * "106.8". The context is cast to Activity for the transition, so it must be an Activity.
	 */
	public static void show(Context context, String name, String add, String lat, String lon) {
		Intent intent = new Intent(context, DetailMapActivity.class);
		Bundle b = new Bundle();
		b.putString("NAME", name);
		b.putString("ADD", add);
		b.putString("LAT", lat);
		b.putString("LON", lon);
		intent.putExtras(b);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * Finishes the screen on the logout action that onCreate registers.
	 */
	public class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.package.ACTION_LOGOUT")) {
				finish();
			}
		}
	}
}
