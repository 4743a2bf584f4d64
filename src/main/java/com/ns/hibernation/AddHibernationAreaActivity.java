/*
 * Lets the user place a circular hibernation area on a Google map and save it with a name for one
 * device. The circle's centre follows the map camera: each camera change re-centres every overlay,
 * copies the centre into lastLocation and, unless a place pick just moved the camera, starts a
 * reverse geocode whose answer arrives in AddressResultReceiver and becomes the area's location
 * info. The radius is kept in step between the seek bar and the overlay's draggable radius marker.
 * The first overlay is made by whichever of onConnected and onMapReady runs with both a map and a
 * centre, guarded by firstLoad, and the Play services client is built in onCreate, connected in
 * onStart and disconnected in onStop.
 */
package com.ns.hibernation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;
import com.welnolin.util.DensityUtil;
import com.quavevan.ihere.R;
import com.ns.services.FetchAddressIntentService;
import com.talreza.dao.HibernationAreaDao;
import com.talreza.model.DeviceInfo;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddHibernationAreaActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PlaceSelectionListener, com.google.android.gms.maps.GoogleMap.OnCameraChangeListener,
        com.google.android.gms.maps.GoogleMap.OnMapLongClickListener, com.google.android.gms.maps.GoogleMap.OnMarkerDragListener, OnMapReadyCallback {

    /**
     * Built in onCreate through initAddressReceiver; onStart connects it, which leads to
     * onConnected or onConnectionFailed.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * Also the point sent for reverse geocoding: onCameraChange overwrites it with the camera
     * centre, so after the first camera move the address is for the map centre rather than the
     * device.
     */
    protected Location lastLocation;

    private com.google.android.gms.maps.GoogleMap map;
    private SeekBar radiusSeekBar;
    private TextView titleView, radiusView;
    private ProgressDialog progressDialog;

    /**
     * Centre of the area; moveCamera, centerCamera, onCameraChange and a finished centre-marker
     * drag all set it, and saveArea stores it.
     */
    private LatLng selectedLatLng;
    /**
     * Target of the current-location button: the device's last fix for a new area, or the stored
     * centre for an edited one, set in onCreate.
     */
    private LatLng currentLatLng;
    /**
     * While true, each camera move or connection triggers a reverse-geocode fetch; a place pick
     * sets it false so the move it causes skips one fetch and keeps the place name as the location info.
     */
    private boolean skipCameraFetch = true;
    /**
     * Ensures the initial overlay is added once, whichever of onConnected and onMapReady gets
     * there first.
     */
    private boolean firstLoad = true;
    /**
     * False while a marker is dragged, so the seek-bar updates made by syncRadiusWithMarker don't
     * resize the circles over the drag.
     */
    private boolean circlesFollowRadius = true;
    private List<AreaOverlay> areas = new ArrayList<>(1);
    private AddressResultReceiver addressReceiver;

    /**
     * Radius in metres; the seek bar keeps it within minRadius to minRadius + 270, that is 30 to
     * 300.
     */
    private int radius = 30;
    private int minRadius = 30;

    /**
     * -1 means a new area; any other value is the stored area's id from the "id" extra.
     */
    private int areaId = -1;
    private int deviceId = 0;

    private boolean cancelled = false;
    /**
     * Once set, later connection failures are only logged instead of opening another resolution or
     * error dialog.
     */
    private boolean resolvingError = false;

    /**
     * Filled in place and handed to the DAO on save; replaced by the stored record when an
     * existing area is edited.
     */
    private DeviceInfo areaInfo = new DeviceInfo();

    /**
     * An id of -1 opens the screen for a new area; both extras are read back in onCreate.
     */
    public static void start(Context context, int id, int deviceId) {
        context.startActivity(new Intent(context, AddHibernationAreaActivity.class)
                .putExtra("id", id)
                .putExtra("device_id", deviceId));
    }

    /**
     * Same camera move as moveCamera but from a Location; does nothing until the map is ready or
     * without a fix.
     */
    private void centerCamera(Location location) {
        if (map == null || location == null) {
            return;
        }
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();

        selectedLatLng = new LatLng(latitude, longitude);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(selectedLatLng)
                .zoom(18.0F)
                .build();
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Saving an empty name is refused. The centre latitude and longitude are stored as decimal
     * text.
     */
    private void saveArea(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        areaInfo.setName(name);
        areaInfo.setRadius(radius);
        areaInfo.setDeviceId(deviceId);
        areaInfo.setUserId(user.id);
        // Without a selected centre the coordinates already in areaInfo are kept, such as an
        // edited area's stored ones.
        if (selectedLatLng != null) {
            areaInfo.setCenterLatitude(selectedLatLng.latitude + "");
            areaInfo.setCenterLongitude(selectedLatLng.longitude + "");
        }

        // The location info set by the geocoder or a place pick is saved too, because it lives in
        // the same areaInfo.
        if (areaId <= -1) {
            HibernationAreaDao.getInstance().insert(areaInfo);
        } else {
            HibernationAreaDao.getInstance().update(areaInfo);
        }
        finish();
    }

    /**
     * Distance in metres as computed by Location.distanceBetween, which writes it into results[0].
     */
    private static double distanceMeters(LatLng a, LatLng b) {
        float[] results = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
        return results[0];
    }

    /**
     * Returns the point the given distance due east at the same latitude, using a mean earth
     * radius of 6371009 m; a degree of longitude shrinks by cos(latitude), so 30 m is about
     * 0.00027° at the equator and about 0.00054° at 60°. Used to place the radius handle on the
     * circle's edge.
     */
    private static LatLng offsetLatLng(LatLng base, double meters) {
        double lat = base.latitude;
        double lng = base.longitude;
        double dLng = Math.toDegrees(meters / 6371009.0D) / Math.cos(Math.toRadians(lat));
        return new LatLng(lat, lng + dLng);
    }

    /**
     * Camera listeners are registered in onMapReady, so this move leads to onCameraChange, which
     * re-centres the overlays and may fetch an address.
     */
    private void moveCamera(LatLng target) {
        if (map == null || target == null) {
            return;
        }
        selectedLatLng = target;
        CameraPosition position = new CameraPosition.Builder()
                .target(selectedLatLng)
                .zoom(18.0F)
                .build();
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * setProgress fires the seek-bar listener when the value changes, which recomputes radius as
     * minRadius + progress; a stored radius of 120 gives progress 90 and radius stays 120.
     */
    private void updateRadiusText() {
        radiusView.setText(getString(R.string.add_hibernation_area_radius, radius));
        radiusSeekBar.setProgress(radius - minRadius);
    }

    /**
     * Shows the Play services error dialog for a failed connection, passing the code under the
     * argument key "dialog_error".
     */
    private void showErrorDialog(int errorCode) {
        com.google.android.gms.common.ErrorDialogFragment errorFragment = new com.google.android.gms.common.ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_error", errorCode);
        errorFragment.setArguments(args);
        errorFragment.show(getFragmentManager(), "errordialog");
    }

    private void initAddressReceiver() {
        // new Handler() binds to the calling thread's looper; since this runs from onCreate,
        // address results are delivered on the main thread.
        addressReceiver = new AddressResultReceiver(new Handler());
        buildApiClient();
    }

    private void syncRadiusWithMarker(Marker marker) {
        // Finds the overlay that owns the dragged marker, lets it update its circle, then mirrors
        // its radius on the seek bar. Progress is clamped to 0..270, so a drag to 12 m shows 30
        // and one to 350.6 m shows 300; the listener then sets radius from the progress whenever
        // it changes, while the circle keeps its dragged size because circlesFollowRadius is
        // false.
        for (AreaOverlay overlay : areas) {
            if (overlay.handleMarkerDrag(marker)) {
                int progress = (int) overlay.radius - minRadius;
                if (progress < 0) {
                    progress = 0;
                } else if (progress > 270) {
                    progress = 270;
                }
                radiusSeekBar.setProgress(progress);
                radiusView.setText(getString(R.string.add_hibernation_area_radius, radius));
                break;
            }
        }
    }

    private void initViews() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.activity_add_hibernation_area_map);
        // The map arrives later in onMapReady; until then map is null, which the camera helpers
        // and the overlay creators check.
        mapFragment.getMapAsync(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_waiting));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
            }
        });


        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        autocompleteFragment.setOnPlaceSelectedListener(this);

        titleView = (TextView) findViewById(R.id.activity_add_hibernation_area_tv_title);
        // For an edited area the title shows its stored name, which onCreate has already loaded.
        if (areaId != -1) {
            titleView.setText(areaInfo.getName());
        }
        radiusSeekBar = (SeekBar) findViewById(R.id.activity_add_hibernation_area_seek_bar);
        ImageView currentLocationImageView = (ImageView) findViewById(R.id.activity_add_hibernation_area_img_currtent_location);
        radiusView = (TextView) findViewById(R.id.activity_add_hibernation_area_tv_radius);


        // Progress 0..270 maps to radius minRadius + progress, that is 30 to 300 m.
        radiusSeekBar.setMax(270);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radius = minRadius + progress;
                radiusView.setText(getString(R.string.add_hibernation_area_radius, radius));
                // Skipped during a marker drag, when the seek bar only follows the circle.
                if (circlesFollowRadius) {
                    for (AreaOverlay overlay : areas) {
                        overlay.setRadius(radius);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        currentLocationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentLatLng is null until a fix or a stored centre exists; moveCamera then
                // does nothing.
                moveCamera(currentLatLng);
            }
        });

    }

    private void showEditDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_edit, null);
        final EditText name = (EditText) view.findViewById(R.id.dlg_edit_name);
        Button cancelBtn = (Button) view.findViewById(R.id.dlg_edit_cancel);
        Button sureBtn = (Button) view.findViewById(R.id.dlg_edit_complete);
        TextView title = (TextView) view.findViewById(R.id.dlg_edit_title);
        String note = areaInfo.getLocationInfo();
        // Shows the reverse-geocoded address or the picked place name as the dialog title when one
        // is known.
        if (!TextUtils.isEmpty(note)) {
            title.setText(note);
        }
        if (areaInfo.getName() != null) {
            name.setText(areaInfo.getName());
        }
        final Dialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStr = name.getText().toString();
                saveArea(nameStr);
                // The dialog closes even when saveArea refused an empty name, and the activity
                // then stays open.
                dialog.cancel();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Creates a GoogleApiClient instance. This is the main entry point of the Google Play
     * services API.
     */
    protected synchronized void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnectionSuspended(int i) {

        Logger.info("Connection suspended");

        // Reconnects right away after a suspension.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Returns null when no fix is known; then nothing below runs, so no address is fetched and
        // a new area gets no overlay or currentLatLng from here.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            // Without a Geocoder no address is fetched and, for a new area, neither the overlay
            // nor currentLatLng is set.
            if (!Geocoder.isPresent()) {
                Toast.makeText(this, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
            } else {
                // Same skip rule as onCameraChange: a pending place pick consumes the flag instead
                // of fetching.
                if (skipCameraFetch) {
                    fetchAddress();
                } else {
                    skipCameraFetch = true;
                }
                // A new area gets its overlay at the device location only once, even if the client
                // reconnects; before the map is ready onMapReady makes it.
                if (areaId == -1 && firstLoad && map != null) {
                    firstLoad = false;
                    centerCamera(lastLocation);
                    selectedLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    AreaOverlay areaOverlay = new AreaOverlay(selectedLatLng, radius, false);
                    areas.add(areaOverlay);
                }

                // An edited area keeps the stored centre from onCreate as currentLatLng.
                if (areaId == -1) {
                    currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (resolvingError) {
            // Already attempting to resolve an error.
            Logger.verbose("=onConnectionFailed=");
        } else if (connectionResult.hasResolution()) {
            try {
                resolvingError = true;
                // Request code 1001 tags the resolution result; resolvingError blocks further
                // attempts meanwhile.
                connectionResult.startResolutionForResult(this, 1001);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                googleApiClient.connect();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
            resolvingError = true;
        }
    }

    @Override
    public void onError(Status status) {
        Logger.error(TAG, "onError: Status = " + status.toString());
        Toast.makeText(this, "Place selection failed: " + status.getStatusMessage(),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaceSelected(com.google.android.gms.location.places.Place place) {
        // Must be cleared before moveCamera so the camera change it causes skips its fetch.
        skipCameraFetch = false;
        moveCamera(place.getLatLng());
        areaInfo.setLocationInfo(place.getName().toString());
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        this.map = map;
        this.map.setMyLocationEnabled(true);
        this.map.getUiSettings().setZoomControlsEnabled(true);
        // Padding of 56 dp at top and bottom, converted to pixels, insets the map's controls and
        // centre point.
        this.map.setPadding(0, DensityUtil.dp2px(getApplicationContext(), 56), 0, DensityUtil.dp2px(getApplicationContext(), 56));
        this.map.setOnMarkerDragListener(this);
        this.map.setOnMapLongClickListener(this);
        this.map.setOnCameraChangeListener(this);
        this.map.setOnCircleClickListener(new com.google.android.gms.maps.GoogleMap.OnCircleClickListener() {
            @Override
            public void onCircleClick(com.google.android.gms.maps.model.Circle circle) {
                Logger.verbose("==圆圈的点击事件==");
            }
        });

        // Editing: the overlay is drawn at the stored centre, once, as soon as the map exists.
        if (areaId != -1 && firstLoad) {
            firstLoad = false;
            // If the stored text doesn't parse, the centre falls back to 0,0.
            double latitude = 0;
            double longitude = 0;
            try {
                latitude = Double.valueOf(areaInfo.getCenterLatitude());
                longitude = Double.valueOf(areaInfo.getCenterLongitude());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            selectedLatLng = new LatLng(latitude, longitude);
            // moveCamera leads to onCameraChange, which keeps every overlay in areas centred on
            // the camera target.
            moveCamera(selectedLatLng);

            AreaOverlay areaOverlay = new AreaOverlay(selectedLatLng, radius, false);
            areas.add(areaOverlay);

        } else if (areaId == -1 && firstLoad && currentLatLng != null) {
            // A new area whose location client connected with a fix before the map was ready.
            firstLoad = false;
            moveCamera(currentLatLng);
            // moveCamera has just set selectedLatLng to currentLatLng, so the overlay sits on the
            // device's fix.
            areas.add(new AreaOverlay(selectedLatLng, radius, false));
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Logger.error("====================onCameraChange=========================");
        // The camera target is the area's centre, so panning the map carries the circle with it.
        selectedLatLng = cameraPosition.target;
        if (selectedLatLng != null) {
            // lastLocation is set only after the location client connects with a known fix; an
            // edited area's camera can move before that, so the centre starts its own location.
            if (lastLocation == null) {
                lastLocation = new Location("camera");
            }
            lastLocation.setLatitude(selectedLatLng.latitude);
            lastLocation.setLongitude(selectedLatLng.longitude);
            for (AreaOverlay areaOverlay : areas) {
                areaOverlay.setCenter(selectedLatLng);
            }
            if (skipCameraFetch) {
                fetchAddress();
            } else {
                skipCameraFetch = true;
            }
        }

    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Logger.verbose("=长按地图=");
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Circles stop following the seek bar until onMarkerDragEnd restores the flag.
        circlesFollowRadius = false;
        syncRadiusWithMarker(marker);
    }

    /**
     * One circle with two draggable markers: centerMarker at its centre and radiusMarker radius
     * metres due east on its edge. radius is kept as a double in metres so a drag isn't rounded.
     */
    private class AreaOverlay {
        private final com.google.android.gms.maps.model.Circle circle;
        private final Marker centerMarker;
        private final Marker radiusMarker;
        private double radius;

        public AreaOverlay(LatLng center, double radius, boolean clickable) {
            this.radius = radius;
            // Needs map to be set; overlays are created only after onMapReady or with a map check.
            this.centerMarker = map.addMarker(new MarkerOptions()
                    .position(center)
                    .draggable(true)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(30.0F)));

            this.radiusMarker = map.addMarker(new MarkerOptions()
                    .position(offsetLatLng(center, radius))
                    .draggable(true)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(210.0F)));
            // Circle radius is in metres; the fill is the stroke colour with a low alpha.
            this.circle = map.addCircle(new CircleOptions()
                            .center(center)
                            .radius(radius)
                            .strokeWidth(1.0F)
                            .strokeColor(0xFF0099FF)
                            .fillColor(0x220099FF)
                            .clickable(clickable)
            );
        }


        /**
         * Keeps the handle on the circle's edge after a seek-bar change.
         */
        public void setRadius(double radius) {
            this.radius = radius;
            circle.setRadius(radius);
            radiusMarker.setPosition(offsetLatLng(circle.getCenter(), radius));
        }

        /**
         * Moves all three parts together, keeping the handle radius metres east of the new centre.
         */
        public void setCenter(LatLng center) {
            circle.setCenter(center);
            centerMarker.setPosition(center);
            radiusMarker.setPosition(offsetLatLng(center, radius));
        }

        /**
         * Updates the circle for a dragged marker.
         *
         * @param marker the dragged marker
         * @return true if the marker belongs to this overlay
         */
        public boolean handleMarkerDrag(Marker marker) {

            if (marker == null) {
                return false;
            } else if (marker.equals(this.centerMarker)) {
                // Only the circle and handle follow here; selectedLatLng and the camera are
                // updated at drag end.
                this.circle.setCenter(marker.getPosition());
                this.radiusMarker.setPosition(offsetLatLng(marker.getPosition(), this.radius));
                return true;
            } else if (marker.equals(this.radiusMarker)) {
                // A dragged handle sets the radius to its distance from the centre, e.g. 45.3 m;
                // clamping to 30..300 happens only at drag end.
                this.radius = distanceMeters(this.centerMarker.getPosition(), this.radiusMarker.getPosition());
                this.circle.setRadius(this.radius);
                return true;
            }
            return false;
        }
    }


    @Override
    public void onMarkerDrag(Marker marker) {
        syncRadiusWithMarker(marker);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Restored before syncing so any seek-bar change from the sync now applies the integer
        // radius to every circle.
        circlesFollowRadius = true;
        syncRadiusWithMarker(marker);
        if (marker != null) {
            for (AreaOverlay areaOverlay : areas) {
                if (marker.equals(areaOverlay.centerMarker)) {
                    // Moving the camera to the dropped centre fires onCameraChange, which
                    // re-centres the overlay and fetches the new address.
                    selectedLatLng = marker.getPosition();
                    moveCamera(selectedLatLng);
                }
                Marker radiusMarker = areaOverlay.radiusMarker;
                if (marker.equals(radiusMarker)) {
                    // Clamps a dropped handle to 30..300 m: 12.4 m becomes 30 and 350.2 m becomes
                    // 300, and the handle and circle are reset to that edge. This local radius
                    // shadows the field.
                    int radius = (int) areaOverlay.radius;
                    if (radius < 30) {
                        radius = 30;
                        areaOverlay.radius = 30;
                    } else if (radius > 300) {
                        radius = 300;
                        areaOverlay.radius = 300;

                    }
                    if (radius == 30 || radius == 300) {
                        // The handle is placed from selectedLatLng, the camera centre that the
                        // overlay follows.
                        radiusMarker.setPosition(offsetLatLng(selectedLatLng, radius));
                        areaOverlay.circle.setRadius(radius);
                    }
                }
            }
        }
    }

    /**
     * The address comes back asynchronously through addressReceiver and becomes the area's location info.
     */
    protected void fetchAddress() {
        // Every caller sets lastLocation first, so the service always receives a location.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.quavevan.ihere.RECEIVER", addressReceiver);
        intent.putExtra("com.quavevan.ihere.LOCATION_DATA_EXTRA", lastLocation);
        startService(intent);
    }

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            String addressOutput = resultData.getString("com.quavevan.ihere.RESULT_DATA_KEY");
            // The location info is set even when resultCode is not 0, so it may hold the service's failure
            // text.
            areaInfo.setLocationInfo(addressOutput);
            // Log the address if one was found.
            if (resultCode == 0) {
                Logger.info("反地理成功：" + addressOutput);
            }
        }
    }

    public void clickNext(View view) {
        // Opens the naming dialog, whose confirm button saves the area and closes the screen.
        showEditDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hibernation_area);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras give -1 for both, so a plain launch opens a new area with device id
            // -1.
            areaId = intent.getIntExtra("id", -1);
            deviceId = intent.getIntExtra("device_id", -1);
        }

        if (areaId != -1) {
            // When found, radius and currentLatLng come from the stored record before the views
            // read them.
            DeviceInfo stored = HibernationAreaDao.getInstance().queryById(areaId);
            if (stored != null) {
                areaInfo = stored;
                radius = areaInfo.getRadius();
                try {
                    double latitude = Double.valueOf(areaInfo.getCenterLatitude());
                    double longitude = Double.valueOf(areaInfo.getCenterLongitude());
                    currentLatLng = new LatLng(latitude, longitude);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // initViews must come before updateRadiusText, which uses the seek bar and radius text,
        // and initAddressReceiver builds the client that onStart connects.
        initViews();
        initAddressReceiver();
        updateRadiusText();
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client exists from onCreate; connecting leads to onConnected or onConnectionFailed.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
}
