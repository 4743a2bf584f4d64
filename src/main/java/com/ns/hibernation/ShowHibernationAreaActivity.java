/*
 * Shows one stored hibernation area on a Google map as a circle with a marker at its centre. A
 * button recentres the map on the area, and clickNext opens the area in
 * AddHibernationAreaActivity. onCreate requests the map asynchronously and reads the area and
 * device ids. onResume loads the area from HibernationAreaDao and draws it. The map and the stored
 * area can become ready in either order, so drawArea is called from both onMapReady and onResume,
 * and it draws only once the map exists and an area id is set.
 */
package com.ns.hibernation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavevan.ihere.R;
import com.talreza.dao.HibernationAreaDao;
import com.talreza.model.DeviceInfo;
import com.talreza.generalutil.BaseActivity;

public class ShowHibernationAreaActivity extends BaseActivity implements OnMapReadyCallback {
	private GoogleMap map;
	private Circle circle;
	private Marker marker;
	private LatLng center;
	
	private TextView titleText;
	private ImageView locationButton;
	
	/**
	 * -1 means no area, and both onResume and drawArea skip their work for it.
	 */
	private int areaId = -1;
	private int deviceId = 0;
	
	/**
	 * Starts empty; onResume replaces it with the stored area.
	 */
	private DeviceInfo item = new DeviceInfo();
	
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			areaId = intent.getIntExtra("id", -1);
			// These keys match the ones written by start.
			deviceId = intent.getIntExtra("device_id", -1);
		}
	}
	
	public static void start(Context context, int areaId, int deviceId) {
		context.startActivity(new Intent(context, ShowHibernationAreaActivity.class)
		.putExtra("id", areaId).putExtra("device_id", deviceId));
	}
	
	private void moveCamera(LatLng latLng) {
		if (map != null && latLng != null) {
			CameraPosition cameraPosition = new CameraPosition.Builder().
					target(latLng).zoom(18.0F).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.activity_add_hibernation_area_tv_title);
		locationButton = (ImageView) findViewById(R.id.activity_add_hibernation_area_img_currtent_location);
		
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.activity_show_hibernation_area_map);
		mapFragment.getMapAsync(this);
		
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// center stays null until drawArea has drawn an area; until then moveCamera does
				// nothing.
				moveCamera(center);
			}
		});
	}
	
	private void drawArea() {
		// Removes the old shapes first, so redrawing on every resume does not stack circles and
		// markers.
		if (circle != null)
			circle.remove();
		if (marker != null)
			marker.remove();
		
		if (areaId != -1 && map !=null) {
			// The circle's radius comes from the radius field, latitude from the centerLatitude
			// field and longitude from the centerLongitude field. Unparsable coordinates fall back to 0.
			int radius = item.getRadius();
			double latitude, longitude;
			latitude = longitude = 0;
			try {
				latitude = Double.valueOf(item.getCenterLatitude());
				longitude = Double.valueOf(item.getCenterLongitude());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			center = new LatLng(latitude, longitude);
			moveCamera(center);
			
			// The radius is in metres, as the Maps CircleOptions API defines it. The fill uses the
			// stroke colour at low alpha.
			circle = map.addCircle(new CircleOptions()
					.center(center)
					.radius(radius)
					.strokeWidth(1.0F)
					.strokeColor(0xFF0099FF)
					.fillColor(0x220099FF));
			
			marker = map.addMarker(
					new MarkerOptions()
					.position(center)
					.icon(BitmapDescriptorFactory.defaultMarker(30.0F)));
		}
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		map.setMyLocationEnabled(true);
		
		drawArea();
	}
	
	// Button click events
	
	public void clickBack(View v) {
		finish();
	}
	
	public void clickNext(View v) {
		AddHibernationAreaActivity.start(this, areaId, this.deviceId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_hibernation_area);
		
		// onResume runs after onCreate returns, so the ids are read before the area is loaded and
		// drawn.
		initViews();
		
		readIntent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (areaId != -1) {
			DeviceInfo stored = HibernationAreaDao.getInstance().queryById(areaId);
			if (stored != null) {
				this.item = stored;
				
				// The title shows the area's name, and only when the stored area was found.
				titleText.setText(stored.getName());
				drawArea();
			}
		}
	}
	
}
