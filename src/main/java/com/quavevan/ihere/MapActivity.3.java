package com.quavevan.ihere;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationConfigeration.LocationMode;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.quavevan.ihere.MyChronometer.OnChronometerTickListener;

/**
 * Map screen that marks the user's checked point and up to four device points, each with its own
 * address, share link and countdown.
 */
public class MapActivity extends Activity {


	private LatLng lat;

	private MarkerOptions mMarkerOptions;

	BitmapDescriptor mCurrentMarker;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private GeoCoder mGeoCoder = null;
	private ShareUrlSearch mShareUrlSearch = null;
	private ReverseGeoCodeOption mReverseGeoCodeOption;
	private LocationShareURLOption mLocationShareURLOption;
	/**
	 * Address shown in the dialog for the title "5" marker, which is the user's own checked point.
	 */
	private String paddress;
	/**
	 * Overlay for the title "5" marker. pointOverlay0 to pointOverlay3 hold the markers titled "0"
	 * to "3".
	 */
	Overlay pointOverlay;
	Overlay pointOverlay0;
	Overlay pointOverlay1;
	Overlay pointOverlay2;
	Overlay pointOverlay3;

	Button share;
	Button clear;
	ImageButton follow;
	ImageButton compass;
	ImageButton setting;
	ImageButton globe;
	TextView location;
	TextView text1;
	TextView text4;
	TextView title;

	private SoundPool sp;
	private int music;
	private int music1;
	// 当前定位的模式
	private LocationMode mCurrentMode;
	private MyOrientationListener myOrientationListener;
	private Vibrator vibrator;
    private PopupWindow popupWindow;
	/**
	 * Drops a title "5" marker at the last known fix, starts a reverse geocode for its address and
	 * zooms to level 18.
	 */
	private View.OnClickListener checkpoint = new View.OnClickListener() {
		public void onClick(View v) {
			lat = new LatLng(mLocClient.getLastKnownLocation().getLatitude(),mLocClient.getLastKnownLocation().getLongitude());
			mReverseGeoCodeOption = new ReverseGeoCodeOption();
			mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat);
			mGeoCoder = GeoCoder.newInstance();
			mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
			mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
			sp.play(music, 1, 1, 0, 0, 1);
			// Removes the previous checked point first, so at most one title "5" marker is on the
			// map.
			if (pointOverlay != null) {
				pointOverlay.remove();
	        }
			mLocClient.registerLocationListener(myListener);
			// The title "5" is how onMarkerClickListener tells this marker from the device markers
			// "0" to "3".
			mMarkerOptions = new MarkerOptions().position(lat)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).title("5")
                .perspective(true);
			OverlayOptions overlayOptions = mMarkerOptions;
			pointOverlay = mBaiduMap.addOverlay(overlayOptions);
			MapStatusUpdate upStatus = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(upStatus);
		}
	};
	/**
	 * Switches to satellite view and swaps the visible button. mapState2 records the mode: 0 for
	 * satellite, 1 for normal.
	 */
	private View.OnClickListener clicksetting = new View.OnClickListener() {
		public void onClick(View v) {
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            setting.setVisibility(View.INVISIBLE);
            globe.setVisibility(View.VISIBLE);
        	text4.setText(R.string.map);
        	mapState2 = 0;
		}
	};
	private View.OnClickListener clickglobe = new View.OnClickListener() {
		public void onClick(View v) {
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            setting.setVisibility(View.VISIBLE);
            globe.setVisibility(View.INVISIBLE); 
        	text4.setText(R.string.globe);
        	mapState2 = 1;
		}
	};
	/**
	 * Uses the marker title to choose the matching address, location, share listener, chronometer
	 * and database rows. A title outside "0", "1", "2", "3" and "5" opens no dialog.
	 */
	private OnMarkerClickListener onMarkerClickListener = new OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			if(marker.getTitle().equals("0")){
			// Clearing device 0 stops its countdown and resets the base to now. It also sets its
			// active rows (state=1) to state=0 and removes its marker.
			DialogInterface.OnClickListener dialogclear = new DialogInterface.OnClickListener(){
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					mChronometer.stop();
 					mChronometer.setBase(SystemClock.elapsedRealtime());
 					isTick = false;
 					db.execSQL("update tb_marker set state=0 where state=1 and device=0");
 					pointOverlay0.remove();
 				}
 			};
 			DialogInterface.OnClickListener dialogshare = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The share request uses the stored point and address for device 0. The
					// resulting link arrives through mOnGetShareUrlResultListener0.
					mLocationShareURLOption = new LocationShareURLOption();
					mLocationShareURLOption = mLocationShareURLOption.location(lat0).snippet(getString(R.string.app_name)).name(paddress0);
					mShareUrlSearch = ShareUrlSearch.newInstance();
					mShareUrlSearch.setOnGetShareUrlResultListener(mOnGetShareUrlResultListener0);  
					mShareUrlSearch.requestLocationShareUrl(mLocationShareURLOption);
				}
			};
		    // Positive button clears the point and negative button shares it. A touch outside the
		    // dialog dismisses it without doing either.
		    new AlertDialog.Builder(MapActivity.this).setMessage(paddress0).setPositiveButton(R.string.clear, dialogclear).setNegativeButton(R.string.share, dialogshare).show().setCanceledOnTouchOutside(true);
			}else if(marker.getTitle().equals("5")){
			DialogInterface.OnClickListener dialogclear = new DialogInterface.OnClickListener(){
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					// The checked point has no countdown, so clearing it only updates the database
 					// rows and removes the overlay.
 					db.execSQL("update tb_marker set state=0 where state=1 and device=5");
 					pointOverlay.remove();
 				}
 			};
 			DialogInterface.OnClickListener dialogshare = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLocationShareURLOption = new LocationShareURLOption();
					mLocationShareURLOption = mLocationShareURLOption.location(lat).snippet(getString(R.string.app_name)).name(paddress) ;
					mShareUrlSearch = ShareUrlSearch.newInstance();
					mShareUrlSearch.setOnGetShareUrlResultListener(mOnGetShareUrlResultListener);  
					mShareUrlSearch.requestLocationShareUrl(mLocationShareURLOption);
				}
			};
		    new AlertDialog.Builder(MapActivity.this).setMessage(paddress).setPositiveButton(R.string.clear, dialogclear).setNegativeButton(R.string.share, dialogshare).show().setCanceledOnTouchOutside(true);
			}else if(marker.getTitle().equals("1")){
			DialogInterface.OnClickListener dialogclear = new DialogInterface.OnClickListener(){
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					mChronometer1.stop();
 					mChronometer1.setBase(SystemClock.elapsedRealtime());
 					isTick1 = false;
 					db.execSQL("update tb_marker set state=0 where state=1 and device=1");
 					pointOverlay1.remove();
 				}
 			};
 			DialogInterface.OnClickListener dialogshare = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLocationShareURLOption = new LocationShareURLOption();
					mLocationShareURLOption = mLocationShareURLOption.location(lat1).snippet(getString(R.string.app_name)).name(paddress1);
					mShareUrlSearch = ShareUrlSearch.newInstance();
					mShareUrlSearch.setOnGetShareUrlResultListener(mOnGetShareUrlResultListener1);  
					mShareUrlSearch.requestLocationShareUrl(mLocationShareURLOption);
				}
			};
		    new AlertDialog.Builder(MapActivity.this).setMessage(paddress1).setPositiveButton(R.string.clear, dialogclear).setNegativeButton(R.string.share, dialogshare).show().setCanceledOnTouchOutside(true);
			}else if(marker.getTitle().equals("2")){
			DialogInterface.OnClickListener dialogclear = new DialogInterface.OnClickListener(){
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					mChronometer2.stop();
 					mChronometer2.setBase(SystemClock.elapsedRealtime());
 					isTick2 = false;
 					db.execSQL("update tb_marker set state=0 where state=1 and device=2");
 					pointOverlay2.remove();
 				}
 			};
 			DialogInterface.OnClickListener dialogshare = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLocationShareURLOption = new LocationShareURLOption();
					mLocationShareURLOption = mLocationShareURLOption.location(lat2).snippet(getString(R.string.app_name)).name(paddress2);
					mShareUrlSearch = ShareUrlSearch.newInstance();
					mShareUrlSearch.setOnGetShareUrlResultListener(mOnGetShareUrlResultListener2);  
					mShareUrlSearch.requestLocationShareUrl(mLocationShareURLOption);
				}
			};
		    new AlertDialog.Builder(MapActivity.this).setMessage(paddress2).setPositiveButton(R.string.clear, dialogclear).setNegativeButton(R.string.share, dialogshare).show().setCanceledOnTouchOutside(true);
			}else if(marker.getTitle().equals("3")){
			DialogInterface.OnClickListener dialogclear = new DialogInterface.OnClickListener(){
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					mChronometer3.stop();
 					mChronometer3.setBase(SystemClock.elapsedRealtime());
 					isTick3 = false;
 					db.execSQL("update tb_marker set state=0 where state=1 and device=3");
 					pointOverlay3.remove();
 				}
 			};
 			DialogInterface.OnClickListener dialogshare = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLocationShareURLOption = new LocationShareURLOption();
					mLocationShareURLOption = mLocationShareURLOption.location(lat3).snippet(getString(R.string.app_name)).name(paddress3);
					mShareUrlSearch = ShareUrlSearch.newInstance();
					mShareUrlSearch.setOnGetShareUrlResultListener(mOnGetShareUrlResultListener3);  
					mShareUrlSearch.requestLocationShareUrl(mLocationShareURLOption);
				}
			};
		    new AlertDialog.Builder(MapActivity.this).setMessage(paddress3).setPositiveButton(R.string.clear, dialogclear).setNegativeButton(R.string.share, dialogshare).show().setCanceledOnTouchOutside(true);
			}
			// Returning true consumes the marker click for every title, including unmatched ones.
			return true;
		}
	};
    /**
     * mapState is 1 after switching to following mode and 0 after switching to compass mode.
     */
    int mapState = 0;
    int mapState2 = 0;
	/**
	 * Enters following mode at zoom 18, starts orientation updates and swaps the visible button.
	 */
	private View.OnClickListener clickcompass = new View.OnClickListener() {
		public void onClick(View v) {
			MapStatusUpdate upStatus = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(upStatus);
			mCurrentMode = LocationMode.FOLLOWING;
			initOritationListener(); 
			myOrientationListener.start();
			mBaiduMap
			.setMyLocationConfigeration(new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker));
			compass.setVisibility(View.INVISIBLE);     
            follow.setVisibility(View.VISIBLE);
            text1.setText(R.string.follow);
            mapState = 1;
		}
	};
	/**
	 * Centres on the user in following mode, then locthread switches back to normal mode three
	 * seconds later. The button state is left as it is.
	 */
	private View.OnClickListener clicknomarl1 = new View.OnClickListener() {
		public void onClick(View v) {
			mCurrentMode = LocationMode.FOLLOWING;
			initOritationListener(); 
			myOrientationListener.start();
			mBaiduMap
			.setMyLocationConfigeration(new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker));
			MapStatusUpdate upStatus = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(upStatus);
			new Thread(locthread).start();
		}
	};
	// Switches back to normal location mode three seconds after a follow request
	Runnable locthread = new Runnable(){
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mCurrentMode = LocationMode.NORMAL;
			mBaiduMap
			.setMyLocationConfigeration(new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker));
		}
	};
	/**
	 * Enters compass mode and returns the button to show the compass icon.
	 */
	private View.OnClickListener clickfollow = new View.OnClickListener() {
		public void onClick(View v) {
			MapStatusUpdate upStatus = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(upStatus);
			mCurrentMode = LocationMode.COMPASS;
			initOritationListener(); 
			myOrientationListener.start();
			mBaiduMap
			.setMyLocationConfigeration(new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker));
			compass.setVisibility(View.VISIBLE);
            follow.setVisibility(View.INVISIBLE);
            text1.setText(R.string.compass); 
            mapState = 0;
		}
	};
	private View.OnClickListener clicklist = new View.OnClickListener() {
		public void onClick(View v) {
			getPopupWindow();
			popupWindow.showAsDropDown(v);
		}
	};

	private LatLng lat0,lat1,lat2,lat3;
    private String paddress0,paddress1,paddress2,paddress3;
	boolean isAlarm = false;
	boolean isAlarm1 = false;
	boolean enable = true;
	boolean enable1 = true;
	/**
	 * One chronometer per device 0 to 3. Only mChronometer and mChronometer1 have tick listeners.
	 */
	MyChronometer mChronometer,mChronometer1,mChronometer2,mChronometer3;
	/**
	 * Per-tick handler for device 0. It compares the displayed time with settime and raises the
	 * alarm when they match.
	 */
	private OnChronometerTickListener listchronometer = new OnChronometerTickListener(){
		@Override
		public void onChronometerTick(MyChronometer chronometer) {
			String time ;
			// Below 3600 seconds the text is compared as MM:SS, so 1800 gives "30:00". From 3600
			// up, the HH:MM:SS form is used.
			if(timer<3600 && timer>=0){
			time = chronometer.getText().toString().replaceAll("[^(\\d{2}:\\d{2})]","");}else
			{time = chronometer.getText().toString().replaceAll("[^(\\d{2}:\\d{2}:\\d{2})]","");}

            // timer counts seconds down once per tick, in step with the displayed time.
            timer--;
			isTick = true;

			// When the alarm is off, the first tick stops the countdown and restores timer from
			// lasttimer.
			if(!isAlarm){
			   mChronometer.stop();
			   isTick = false;
			   timer=lasttimer;}
			if(settime.equals(time) && enable){
				// Vibrates with a 500 ms wait, 400 ms on, 500 ms off and 400 ms on. A repeat index
				// of -1 plays the pattern once.
				vibrator.vibrate(new long[]{500, 400, 500, 400}, -1);
				// A loop count of -1 repeats the sound until it is stopped by the play id saved
				// here.
				mPresentPlayId1 = sp.play(music1, 1, 1, 0, -1, 1);
				
				// Turns the screen on dimly and disables the keyguard, so the alarm dialog can be
				// seen on a locked device.
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		        android.os.PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
		                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		        wl.acquire();
		        
		        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		        KeyguardLock kl = km.newKeyguardLock("unlock");
		        kl.disableKeyguard();
		        
		        new AlertDialog.Builder(MapActivity.this).setTitle(R.string.message).setMessage(R.string.time_out_a)
				.setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            // Acknowledging the alarm stops the vibration and the looped sound. It
			            // also halts the countdown and resets timer for the next run.
			            vibrator.cancel();
			            sp.stop(mPresentPlayId1);
			            mChronometer.stop();
			            isTick = false;
			            timer=lasttimer;
			    }}).show();                
         }
		}
	};
	/**
	 * Same handler for device 1, driven by timer1, settime1 and isAlarm1.
	 */
	private OnChronometerTickListener listchronometer1 = new OnChronometerTickListener(){
		@Override
		public void onChronometerTick(MyChronometer chronometer) {
			String time ;
			if(timer1<3600 && timer1>=0){
			time = chronometer.getText().toString().replaceAll("[^(\\d{2}:\\d{2})]","");}else
			{time = chronometer.getText().toString().replaceAll("[^(\\d{2}:\\d{2}:\\d{2})]","");}

            timer1--;
			isTick1 = true;

			if(!isAlarm1){
			   mChronometer1.stop();
			   isTick1 = false;
			   timer1=lasttimer1;}
			if(settime1.equals(time) && enable1){
				vibrator.vibrate(new long[]{500, 400, 500, 400}, -1);
				// This shares mPresentPlayId1 with device 0, so a second alarm replaces the id
				// that the first dialog stops.
				mPresentPlayId1 = sp.play(music1, 1, 1, 0, -1, 1);
				
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		        android.os.PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
		                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		        wl.acquire(); 
		        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		        KeyguardLock kl = km.newKeyguardLock("unlock");
		        kl.disableKeyguard();
		        
		        new AlertDialog.Builder(MapActivity.this).setTitle(R.string.message).setMessage(R.string.time_out_b)
				.setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            vibrator.cancel();
			            sp.stop(mPresentPlayId1);
			            mChronometer1.stop();
			            isTick1 = false;
			            timer1=lasttimer1;
			    }}).show();                
         }
		}
	};
	private SQLiteDatabase db;
    int mPresentPlayId1;
	/**
	 * Target display text for device 0. It must match the chronometer's MM:SS text, which is the
	 * form used while timer is below 3600.
	 */
	String settime = "30:00";    
	String settime1 = "30:00";

    /**
     * lasttimer is the starting count in seconds that timer returns to after a stop. 1800 seconds
     * is 30 minutes, which matches settime "30:00".
     */
    int lasttimer = 1800;
    int lasttimer1 = 1800;
	int timer = 1800;
	int timer1 = 1800;
	/**
	 * isTick flags are true while the matching chronometer is ticking and false once it is stopped
	 * or cleared.
	 */
	boolean isTick = false;
	boolean isTick1 = false;
	boolean isTick2 = false;
	boolean isTick3 = false;
	
}
