/*
 * Drives a map screen that follows the phone's position together with up to four Bluetooth LE
 * tags, numbered 0 to 3, plus one point the user marks by hand, which is stored as device 5.
 * Broadcasts from BluetoothLeService reach mGattUpdateReceiver, which keeps the four connection
 * flags, turns on notifications once a tag's services are found, and hands "point" and "find" data
 * to the blepoint and blefind handlers. A point puts a marker at the phone's last known position
 * and starts a reverse geocode, and that slot's geocoder listener stores the address and writes a
 * row into tb_marker; tapping a marker then offers clear and share. The popup built by
 * initPopuptWindow holds each slot's silence switch, track line, countdown timer and history link,
 * while hidden MyChronometer listeners count down and raise the timer alarms. onCreate must run
 * first because it sets up the views, database, sound pool, location client and service that every
 * handler uses, and onDestroy saves the zoom and releases them.
 */
package com.quavevan.ihere;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationConfigeration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.quavevan.ihere.MyChronometer.OnChronometerTickListener;
import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Map screen that marks the user's checked point and up to four device points, each with its own
 * address, share link and countdown.
 *
 * Map screen that keeps four device slots side by side: every per-device field exists four times,
 * with no suffix for device 0 and the suffixes 1, 2 and 3 for the others, and the popup builds the
 * same four-row menu for each slot.
 *
 * The suppression covers the deprecated platform calls used below: the Notification constructor,
 * setLatestEventInfo, KeyguardLock and SCREEN_DIM_WAKE_LOCK.
 */
@SuppressWarnings("deprecation")
public class MapActivity extends Activity {
	/**
	 * Request code for the system prompt that asks the user to turn Bluetooth on, started from
	 * onResume. onActivityResult closes the screen when this request comes back cancelled and
	 * passes every other result to the superclass.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Log tag built from the simple class name. It is used when the bound service reports that
	 * Bluetooth could not be initialized, just before the screen finishes.
	 */
	protected static final String TAG = MapActivity.class.getSimpleName();
	// 声明SoundPool对象
	//语音播放提示
	private SoundPool sp;
	//定义震动
	private Vibrator vibrator;
	/**
	 * Adapter taken from the BluetoothManager in onCreate. A null adapter makes onCreate finish
	 * the screen. Otherwise onResume checks isEnabled on it each time the screen comes back and,
	 * when Bluetooth is off, asks the user to switch it on.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set to the base context in onCreate. The dialogs, toasts and notifications below build on
	 * MapActivity.this, this or a local application context.
	 */
	Context context;
	// The "point" handlers play markerSound and the "find" handlers play remindSound.
	//连接啊提示音
	private int markerSound;
	/**
	 * Sound id of the one-shot reminder used by the disconnect dialogs and the find dialogs. Each
	 * play stores its stream id in disconnectPlayId or findPlayId, so the dialog button can stop
	 * it.
	 */
	private int remindSound;
	/**
	 * Sound id of the timer alarm, loaded in onCreate together with the marker and reminder
	 * sounds.
	 */
	private int alarmSound;
	//Marker Text1 Text2 Text3 Text4
	TextView text1, text2, text3, text4, location,title;
	Button clear,share;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	/**
	 * Address of the tag bound to slot 0, read from column 2 of the tb_device row with state 1 and
	 * device 0, in onCreate and again in each onResume. The connect buttons pass it to the
	 * service, and readbattery does nothing while it is null.
	 */
	private String mDeviceAddress;
	private String mDeviceAddress1;
	private String mDeviceAddress2;
	private String mDeviceAddress3;
	//连接设备数量
	TextView connectSum;
	// The screen and keyguard locks of the latest timer alarm of each device, given back at
	// destroy if its dialog was not acknowledged. Each alarm stops its own sound by a local id.
	PowerManager.WakeLock timeLock, timeLock1, timeLock2, timeLock3;
	KeyguardLock timeKeyguard, timeKeyguard1, timeKeyguard2, timeKeyguard3;
	int disconnectPlayId;
	/**
	 * Stream id of the latest find sound. All four blefind handlers store into this one field, so
	 * the button of any find dialog stops whichever find sound was started last.
	 */
	int findPlayId;
	/**
	 * Image buttons of the map screen. compass and follow swap visibility to show the location
	 * mode, setting and globe swap to show the map type, point marks the phone's position and
	 * search opens the find dialog.
	 */
	ImageButton poplist, nomarl1, globe, point, state, state2, follow, compass, search,setting;
	/**
	 * Container views around the buttons. Each takes the same click listener as its matching image
	 * button, so tapping the frame or the icon does the same thing, and a touch listener that
	 * darkens its background while it is pressed.
	 */
	View buttons,buttons2,buttonsp,buttonss,pop;
	/**
	 * One chronometer per device 0 to 3, each with its own tick listener.
	 */
	MyChronometer mChronometer, mChronometer1, mChronometer2, mChronometer3;
	//声明数据库工具类对象
	//记录点内容以数据库方式添加
	private DBHelper  dbHelper;
	//声明数据库对象
	private SQLiteDatabase db;
	/**
	 * 用于管理蓝牙连接的BluetoothLeService类
	 */
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Overlay for the title "5" marker. pointOverlay0 to pointOverlay3 hold the markers titled "0"
	 * to "3".
	 */
	// Each device keeps at most one marker on the map, because the old overlay is removed before a
	// new one is stored here.
	Overlay myOverlay,pointOverlay, myOverlay1,pointOverlay1, myOverlay2, pointOverlay2, myOverlay3, pointOverlay3,pointOverlay0;
	/**
	 * Heading in whole degrees; the cast drops the fraction, so 123.8 becomes 123. The orientation
	 * callback sets it, and both that callback and the location listener put it into
	 * MyLocationData as the direction.
	 */
	int mXDirection;
	// Each field holds the last position marked for that device. It is set only when a "point"
	// event arrives while the device is enabled.
	//二维码点位地址
	private LatLng lat,lat0,lat1,lat2,lat3,tracelat;
	// 地图当前经度
	private double mCurrentLongitude;
	// 地图当前纬度
	protected double mCurrentLantitude;
	/**
	 * Copy of mDeviceAddress, taken in onCreate whenever a bound row exists and in onResume only
	 * while the service is connected.
	 */
	private String remDeviceAddress;
	private String remDeviceAddress1;
	private String remDeviceAddress2;
	private String remDeviceAddress3;
	/**
	 * Battery level text from the EXTRA_DATA3 extra, one field per tag. The popup parses it with
	 * Integer.parseInt to choose an icon, so it has to be a decimal number; null means no level
	 * has arrived for that tag yet.
	 */
	private String mBattery;
	private String mBattery1;
	private String mBattery2;
	private String mBattery3;

	/**
	 * Map view from the layout. onDestroy destroys it and then sets the field to null, and the
	 * location listener returns at once on null, so late location callbacks no longer touch the
	 * map.
	 */
	MapView mMapView;
	/**
	 * Location callback. onCreate registers it with mLocClient, and every point action registers
	 * it again before adding its marker.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * 方向传感器的监听器（自定义）
	 */
	private OrientationListener myOrientationListener;
	/**
	 * popupWindow is the left menu and popupWindowR the right connect menu. Both work as toggles:
	 * when one is showing, its getter dismisses it and sets the field to null, so the click
	 * handler's null check skips showing it again.
	 */
	private PopupWindow popupWindow,popupWindowR;
	/**
	 * 代表当前选择的圖标
	 */
	BitmapDescriptor mCurrentMarker;
	// 当前定位的模式
	/**
	 * 当前定位模式
	 */
	private MyLocationConfigeration.LocationMode mCurrentMode;
	/**
	 * Reverse-geocode request shared by all five mark actions. Each action rebuilds it with its
	 * own position just before the request, so no action relies on what an earlier one left here.
	 */
	private ReverseGeoCodeOption mReverseGeoCodeOption;
	/**
	 * Marker options shared by the mark actions and rebuilt for each new marker with that slot's
	 * position, icon and title.
	 */
	private MarkerOptions mMarkerOptions;
	/**
	 * Each mark creates a new GeoCoder and attaches the listener of its own slot, so the result
	 * lands in the right paddress field and is written under the right tb_marker device number.
	 */
	private GeoCoder mGeoCoder = null;
	/**
	 * Address shown in the dialog for the title "5" marker, which is the user's own checked point.
	 */
	//扫描点地址
	private String paddress,paddress0,paddress1,paddress2,paddress3;
	/**
	 * A new ShareUrlSearch is created for every share request, with the share listener of the
	 * tapped marker's slot, so replies for different slots do not mix.
	 */
	private ShareUrlSearch mShareUrlSearch = null;
	/**
	 * Map controller taken from mMapView in onCreate. Every overlay, location mode, map type and
	 * zoom change on this screen goes through it.
	 */
	BaiduMap mBaiduMap;
	/**
	 * Location client started in onCreate. getLastKnownLocation on it is read by every mark, by
	 * the track lines and by the geocoder listeners, and it can be null before the first location
	 * reading arrives.
	 */
	LocationClient mLocClient;
	/**
	 * Share request shared by the five share buttons, rebuilt each time with the slot's position,
	 * the app name as snippet and the slot's address as name.
	 */
	private LocationShareURLOption mLocationShareURLOption;
	/**
	 * isAlarm flags arm each slot's timer. They become true when any timer choice is made in the
	 * popup and false after its cancel choice. blepoint starts the slot's chronometer only while
	 * the flag is set, and the tick listener stops the chronometer on the first tick after it is
	 * cleared.
	 */
	boolean isAlarm = false;// 是否报警
	boolean isAlarm1 = false;// 是否报警
	boolean isAlarm2 = false;// 是否报警
	boolean isAlarm3 = false;// 是否报警
	/**
	 * True means the alarm sound is on; the silence row shows its check mark only while this is
	 * false.
	 *
	 * Starts true; the alarm flags above start false, so no device is in an alarm state at launch.
	 */
	boolean enable = true;// 是否真的报警。在振动标记里
	boolean enable1 = true;// 是否真的报警。在振动标记里
	boolean enable2 = true;// 是否真的报警。在振动标记里
	boolean enable3 = true;// 是否真的报警。在振动标记里
	/**
	 * 0 means the next click on buttons switches to FOLLOWING and shows the follow icon; 1 means
	 * it switches to COMPASS and shows the compass icon. clickcompass sets 1 and clickfollow sets
	 * 0, so the icons, the label and this value stay in step.
	 */
	int mapState = 0;// 指南针，跟随，普通，罗盘四种状态
	/**
	 * 0 means the next click on buttons2 shows the normal map, 1 the satellite map. clicksetting
	 * and clickglobe set it the same way, so either control can be used next.
	 */
	int mapState2 = 0;// 地图衛星和3D
	/**
	 * isTick flags are true while the matching chronometer is ticking and false once it is stopped
	 * or cleared.
	 *
	 * When true, the popup starts a chronometer that counts extimer down once per tick.
	 */
	boolean isTick = false;// 是否在走
	boolean isTick1 = false;// 是否在走
	boolean isTick2 = false;// 是否在走
	boolean isTick3 = false;// 是否在走
	/**
	 * Target display text for device 0. It must match the chronometer's MM:SS text, which is the
	 * form used while timer is below 3600.
	 *
	 * Last chosen time as shown to the user, such as "15:00" or "1:02:05"; the countdown shows it
	 * again once extimer reaches zero.
	 *
	 * The text "30:00" matches the default timers below: 30 * 60 = 1800, the same span written as
	 * minutes and seconds.
	 */
	String settime = "30:00";// 设置时间初值
	String settime1 = "30:00";// 设置时间初值
	String settime2 = "30:00";// 设置时间初值
	String settime3 = "30:00";// 设置时间初值
	/**
	 * Timer mode per device: 0 before any choice, 1 for normal mode, 2 for a user-defined time and
	 * 3 for a preset. The popup picks the suffix of the timer row from it: " NM" for 0 and 1, "
	 * UD" for 2, and no suffix for 3.
	 */
	int timestate = 0;
	int timestate1 = 0;
	int timestate2 = 0;
	int timestate3 = 0;
	// 地图当前精度
	protected float mCurrentAccracy;
	/**
	 * lasttimer is the starting count in seconds that timer returns to after a stop. 1800 seconds
	 * is 30 minutes, which matches settime "30:00".
	 *
	 * Seconds of the most recent choice, kept apart from timer; 1800 seconds is the 30-minute
	 * default.
	 *
	 * Each of the four devices keeps its own copy of every timer value, all starting at 30 * 60 =
	 * 1800.
	 */
	int lasttimer = 30 * 60;// 记忆关机时间
	int lasttimer1 = 30 * 60;// 记忆关机时间
	int lasttimer2 = 30 * 60;// 记忆关机时间
	int lasttimer3 = 30 * 60;// 记忆关机时间
	int timer = 30 * 60;// 正常设置和每次按关闭时的时间
	int timer1 = 30 * 60;// 正常设置和每次按关闭时的时间
	int timer2 = 30 * 60;// 正常设置和每次按关闭时的时间
	int timer3= 30 * 60;// 正常设置和每次按关闭时的时间
	int extimer = 30 * 60;// 开启报警时间
	int extimer1 = 30 * 60;// 开启报警时间
	int extimer2 = 30 * 60;// 开启报警时间
	int extimer3 = 30 * 60;// 开启报警时间
	// 日期格式
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 是否首次定位
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * Used only when no battery level is known, to still pick a battery icon.
	 */
	// 连接标志
	private boolean mConnected = false;
	private boolean mConnected1 = false;
	private boolean mConnected2 = false;
	private boolean mConnected3 = false;
	/**
	 * Gate for each slot's disconnect reminder. All four start true, so a disconnect of any slot
	 * plays the reminder and shows its dialog.
	 */
	private boolean remindOnDisconnect = true;
	private boolean remindOnDisconnect1 = true;
	private boolean remindOnDisconnect2 = true;
	private boolean remindOnDisconnect3 = true;

	/**
	 * 位置分享
	 */
	private OnGetShareUrlResultListener mOnGetShareUrlResultListener=
			new OnGetShareUrlResultListener() {
			// Detail-share results are ignored; this screen only requests location share URLs.
			@Override
			public void onGetPoiDetailShareUrlResult(ShareUrlResult arg0) {
			}
		 
		 @Override
			public void onGetLocationShareUrlResult(ShareUrlResult result) {
				
				// The share text joins the localized lead-in, the checked point's address and the
				// returned URL with " -- ", so an address A gives lead-in + "A -- " + URL.
				// Intent.createChooser then lets the user pick the app that sends it.
				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_TEXT, getString(R.string.Your_friend_share_a_location_by_iHere_with_you)+
						 paddress + " -- " + result.getUrl());
				it.setType("text/plain");
				startActivity(Intent.createChooser(it, getString(R.string.Share_you_location_by_iHere_with)));
			}
		};

	 //位置分享
	private OnGetShareUrlResultListener mOnGetShareUrlResultListener0=
			new OnGetShareUrlResultListener() {
			@Override
			public void onGetPoiDetailShareUrlResult(ShareUrlResult arg0) {
			}
		 
		 @Override
			public void onGetLocationShareUrlResult(ShareUrlResult result) {
				
				// paddress0 is read when the URL comes back, so the text carries whatever address
				// the most recent slot 0 geocode stored.
				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_TEXT, getString(R.string.Your_friend_share_a_location_by_iHere_with_you)+
						 paddress0 + " -- " + result.getUrl());
				it.setType("text/plain");
				startActivity(Intent.createChooser(it, getString(R.string.Share_you_location_by_iHere_with)));
			}
		};

	//位置分享
	private OnGetShareUrlResultListener mOnGetShareUrlResultListener1=
			new OnGetShareUrlResultListener() {
			@Override
			public void onGetPoiDetailShareUrlResult(ShareUrlResult arg0) {
			}
		 
		 @Override
			public void onGetLocationShareUrlResult(ShareUrlResult result) {
				
				// Slot 1 share text, built the same way from paddress1 and the returned URL.
				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_TEXT, getString(R.string.Your_friend_share_a_location_by_iHere_with_you)+
						 paddress1 + " -- " + result.getUrl());
				it.setType("text/plain");
				startActivity(Intent.createChooser(it, getString(R.string.Share_you_location_by_iHere_with)));

			}
		};
		
	//位置分享
	private OnGetShareUrlResultListener mOnGetShareUrlResultListener2=
			new OnGetShareUrlResultListener() {
			@Override
			public void onGetPoiDetailShareUrlResult(ShareUrlResult arg0) {
			}
		 
		 @Override
			public void onGetLocationShareUrlResult(ShareUrlResult result) {
				
				// Slot 2 share text, built the same way from paddress2.
				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_TEXT, getString(R.string.Your_friend_share_a_location_by_iHere_with_you)+
						 paddress2 + " -- " + result.getUrl());
				it.setType("text/plain");
				startActivity(Intent.createChooser(it, getString(R.string.Share_you_location_by_iHere_with)));
			}
		};
		
	//位置分享
	private OnGetShareUrlResultListener mOnGetShareUrlResultListener3=
			new OnGetShareUrlResultListener() {
			@Override
			public void onGetPoiDetailShareUrlResult(ShareUrlResult arg0) {
			}
		 
		 @Override
			public void onGetLocationShareUrlResult(ShareUrlResult result) {
				
				// Slot 3 share text, built the same way from paddress3.
				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_TEXT, getString(R.string.Your_friend_share_a_location_by_iHere_with_you)+
						 paddress3 + " -- " + result.getUrl());
				it.setType("text/plain");
				startActivity(Intent.createChooser(it, getString(R.string.Share_you_location_by_iHere_with)));
			}
		};

	/**
	 * 逆地理编码的监听获得结果
	 */
	private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener = new OnGetGeoCoderResultListener(){
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	// Runs when the reverse geocode started by checkpoint finishes. A null result or any error
	// code skips both the address update and the insert, so that mark leaves no tb_marker row and
	// paddress keeps its older address.
	if (result != null) {
	if (result.error == SearchResult.ERRORNO.NO_ERROR){				
	// The address is stored before the insert, so the new row and the title "5" marker's dialog
	// show the same text.
	paddress=result.getAddress() ;
	// Checks whether device 5 has any row at all, current or cleared; only when one exists does
	// the update below run before the insert.
	String sqlps = "select * from tb_marker where device = 5";
	Cursor cursor5=db.rawQuery(sqlps, null);
	// Both branches insert the same kind of row; this branch first clears the current flag on
	// device 5's rows, so the new row becomes its one current marker.
	if(cursor5.moveToNext()){					
	// Limited to device 5: the current markers of devices 0 to 3 keep their flag.
	db.execSQL("update tb_marker set state=0 where state=1 and device=?", new Object[] { 5 });
	// New row for the checked point. The position is read from getLastKnownLocation at the moment
	// this callback runs and written as decimal strings, which onCreate turns back into doubles
	// with Double.valueOf.
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
	// Values follow the column list: latitude, longitude, address, a time in yyyy-MM-dd HH:mm:ss
	// form, state 1 and device 5.
	Object[] args2 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress,format.format(new Date()),1,5};
	db.execSQL(sql1,args2);

	} else {
		String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
		Object[] args3 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress,format.format(new Date()).toString(),1,5};
		db.execSQL(sql1,args3);

	}
	// The cursor only serves the first-row test and is closed after either branch.
	cursor5.close();
	}
	}
	}
	};
	/**
	 * 逆地理编码的监听获得结果
	 */
	private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener0 = new OnGetGeoCoderResultListener(){
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	if (result != null) {
	if (result.error == SearchResult.ERRORNO.NO_ERROR){				

	         // Slot 0 address, later shown as the message of the title "0" marker's dialog and
	         // used as the share name.
	         paddress0=result.getAddress() ;

			// Any row of device 0 counts here, whether it is the current marker or one already
			// cleared.
			String sql = "select * from tb_marker where device = 0";
			Cursor cursor=db.rawQuery(sql, null);
			// If device 0 already has a marker, the current flag is cleared from its rows before
			// the new row is inserted; on a first marker nothing is cleared.
			if(cursor.moveToNext()){					
			db.execSQL("update tb_marker set state=0 where state=1 and device=?", new Object[] { 0 });
			String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
			// Same values as for device 5 but with device 0, so onCreate can restore the slot 0
			// marker from this row next time.
			Object[] args0 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress0,format.format(new Date()),1,0};
			db.execSQL(sql1,args0);
			
		} else {
			String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
			Object[] args1 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress0,format.format(new Date()).toString(),1,0};
			db.execSQL(sql1,args1);
			
		}
		cursor.close();

	}
	}
	}
	};
	/**
	 * 逆地理编码的监听获得结果
	 */
	private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener1 = new OnGetGeoCoderResultListener(){
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	if (result != null) {
	if (result.error == SearchResult.ERRORNO.NO_ERROR){				
	// Slot 1 address for the title "1" marker's dialog and share.
	paddress1=result.getAddress() ;
	String sql = "select * from tb_marker where device = 1";
	Cursor cursor=db.rawQuery(sql, null);
	// Same pattern for device 1: an existing marker triggers the reset of device 1's state before
	// the insert.
	if(cursor.moveToNext()){					
	db.execSQL("update tb_marker set state=0 where state=1 and device=?", new Object[] { 1 });
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
	// Row for device 1; the position is read when the callback runs.
	Object[] args3 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress1,format.format(new Date()),1,1};
	db.execSQL(sql1,args3);
	
} else {
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
	Object[] args4 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress1,format.format(new Date()).toString(),1,1};
	db.execSQL(sql1,args4);

}
		cursor.close();
			}
		}
	}
	};
	/**
	 * 逆地理编码的监听获得结果
	 */
	private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener2 = new OnGetGeoCoderResultListener(){
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	if (result != null) {
	if (result.error == SearchResult.ERRORNO.NO_ERROR){				

	// Slot 2 address for the title "2" marker's dialog and share.
	paddress2=result.getAddress() ;
	String sql = "select * from tb_marker where device = 2";
	Cursor cursor=db.rawQuery(sql, null);
	// Same pattern for device 2: an existing marker triggers the reset of device 2's state before
	// the insert.
	if(cursor.moveToNext()){					
	db.execSQL("update tb_marker set state=0 where state=1 and device=?", new Object[] { 2 });
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
	// Row for device 2 with state 1, the one onCreate restores.
	Object[] args5 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress2,format.format(new Date()),1,2};
	db.execSQL(sql1,args5);

} else {
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
	Object[] args6 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress2,format.format(new Date()).toString(),1,2};
	db.execSQL(sql1,args6);}
				cursor.close();			
	
	}
	}
	}
	};
	/**
	 * 逆地理编码的监听获得结果
	 */
	private OnGetGeoCoderResultListener mOnGetGeoCoderResultListener3 = new OnGetGeoCoderResultListener(){
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	if (result != null) {
	if (result.error == SearchResult.ERRORNO.NO_ERROR){				
	// Slot 3 address for the title "3" marker's dialog and share.
	paddress3=result.getAddress() ;
	String sql = "select * from tb_marker where device = 3";
	Cursor cursor=db.rawQuery(sql, null);
	// Same pattern for device 3: an existing marker triggers the reset of device 3's state before
	// the insert.
	if(cursor.moveToNext()){					
	db.execSQL("update tb_marker set state=0 where state=1 and device=?", new Object[] { 3 });
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
	// Row for device 3 with state 1, the one onCreate restores.
	Object[] args7 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress3,format.format(new Date()),1,3};
	db.execSQL(sql1,args7);
	} else {
		String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
		Object[] args8 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress3,format.format(new Date()).toString(),1,3};
		db.execSQL(sql1,args8);
		}
		cursor.close();
	}
	}
	}
	};

	/**
	 * Receives the service's broadcasts for all four tags. Each tag has four actions, with no
	 * suffix for tag 0 and _1 to _3 for the others, while the extra names are the same for every
	 * tag, so the action alone tells which tag sent the data. onCreate registers it with the
	 * filter from makeGattUpdateIntentFilter.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are matched by string equality, so these texts must stay identical to the
			// ones in makeGattUpdateIntentFilter and to the ones the service broadcasts.
			final String action = intent.getAction();
			if ("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED".equals(action)) {
				// A connect only sets the flag and swaps the icon; the count in connectSum is
				// updated later, when the battery level arrives for that tag.
				mConnected = true;
				System.out.println("连接设备A成功");
				// state and state2 are shared by all four tags, so the icon shows the latest
				// connect or disconnect event of any tag.
				state2.setVisibility(View.INVISIBLE);
				state.setVisibility(View.VISIBLE);
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;
				state.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.VISIBLE);
				System.out.println("断开与设备A的连接");
				// The reminder dialog is raised first, then the count is recomputed from the four
				// flags.
				reminddisconnected();
				refreshConnectSum();
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				System.out.println("发现设备A的服务，准备开启监听");
				// Turns on notifications for tag 0, so its later data comes back as
				// ACTION_DATA_AVAILABLE.
				listenersearch();
				// give the device time before the battery level is read; the main thread is not held
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() { readbattery(); } }, 5000);
			} else if ("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE".equals(action)) {
				// One intent may carry several extras, and each one present is handled in turn:
				// EXTRA_DATA goes to blepoint, EXTRA_DATA0 to blefind, and EXTRA_DATA3 is kept as
				// the battery level.
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA") != null) {
					blepoint(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA"),
							mBluetoothLeService.getGattCharacteristicp());
				}
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0") != null) {
					blefind(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0"),
							mBluetoothLeService.getGattCharacteristic());
				}
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3") != null) {
					// The arrival of the battery level ends the setup for tag 0: writeConnect
					// sends its two bytes, a toast reports the connection and connectSum is
					// recounted.
					mBattery = intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3");
					writeConnect();
					Toast.makeText(MapActivity.this, R.string.connect_a_success, Toast.LENGTH_SHORT).show();
					refreshConnectSum();
				}
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED_1".equals(action)) {

				// Tag 1 connect: the flag is set and the icon swapped; the count again waits for
				// the battery reply.
				mConnected1 = true;
				state2.setVisibility(View.INVISIBLE);
				state.setVisibility(View.VISIBLE);
				System.out.println("连接设备B成功");

			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED_1".equals(action)) {
				mConnected1 = false;
				state.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.VISIBLE);
				System.out.println("断开与设备B的连接");

				// Tag 1 disconnect recounts first and shows its reminder after.
				refreshConnectSum();
				reminddisconnected1();
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED_1".equals(action)) {
				System.out.println("发现设备B的服务，准备开启监听");
				// Tag 1 notifications are enabled and its battery read is posted five seconds
				// later on the main looper.
				listenersearch1();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() { readbattery1(); } }, 5000);
			} else if ("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE_1".equals(action)) {
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA") != null) {
					// Tag 1 data reaches the _1 handlers together with the tag 1 characteristics
					// fetched from the service.
					blepoint1(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA"),
							mBluetoothLeService.getGattCharacteristicp1());
				}
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0") != null) {
					blefind1(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0"),
							mBluetoothLeService.getGattCharacteristic1());
				}
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3") != null) {
					// Tag 1 battery level, used for pic_battery1 in the popup, followed by the tag
					// 1 setup write.
					mBattery1 = intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3");
					writeConnect1();
					Toast.makeText(MapActivity.this, R.string.connect_b_success, Toast.LENGTH_SHORT).show();
					refreshConnectSum();
				}
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED_2".equals(action)) {

				// Tag 2 connect: flag and icon only.
				mConnected2 = true;
				state2.setVisibility(View.INVISIBLE);
				state.setVisibility(View.VISIBLE);
				System.out.println("连接设备C成功");
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED_2".equals(action)) {
				mConnected2 = false;
				state.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.VISIBLE);
				System.out.println("断开与设备C的连接");
				// Tag 2 disconnect shows the reminder, then recounts.
				reminddisconnected2();
				refreshConnectSum();
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED_2".equals(action)) {
				System.out.println("发现设备C的服务，准备开启监听");
				// Tag 2 notifications, then the delayed tag 2 battery read.
				listenersearch2();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() { readbattery2(); } }, 5000);

			} else if ("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE_2".equals(action)) {
				// Tag 2 data goes to the _2 handlers with the tag 2 characteristics.
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA") != null) {
					blepoint2(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA"),
							mBluetoothLeService.getGattCharacteristicp2());
				}

				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0") != null) {
					blefind2(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0"),
							mBluetoothLeService.getGattCharacteristic2());
				}

				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3") != null) {

					// Tag 2 battery level, the tag 2 setup write and the recount.
					mBattery2 = intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3");
					writeConnect2();
					Toast.makeText(MapActivity.this, R.string.connect_c_success, Toast.LENGTH_SHORT).show();
					refreshConnectSum();
				}

			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED_3".equals(action)) {
				// Tag 3 connect: flag and icon only.
				mConnected3 = true;
				state2.setVisibility(View.INVISIBLE);
				state.setVisibility(View.VISIBLE);
				System.out.println("连接设备D成功");
			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED_3".equals(action)) {
				mConnected3 = false;
				state.setVisibility(View.INVISIBLE);
				state2.setVisibility(View.VISIBLE);
				System.out.println("断开与设备D的连接");
				// Tag 3 disconnect recounts first, then shows its reminder.
				refreshConnectSum();
				reminddisconnected3();

			} else if ("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED_3".equals(action)) {
				System.out.println("发现设备D的服务，准备开启监听");
				// Tag 3 notifications, then the delayed tag 3 battery read.
				listenersearch3();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() { readbattery3(); } }, 5000);

			} else if ("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE_3".equals(action)) {
				// Tag 3 data goes to the _3 handlers with the tag 3 characteristics.
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA") != null) {
					blepoint3(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA"),
							mBluetoothLeService.getGattCharacteristicp3());
				}
				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0") != null) {
					blefind3(intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA0"),
							mBluetoothLeService.getGattCharacteristic3());
				}

				if (intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3") != null) {
					// Tag 3 battery level, the tag 3 setup write and the recount.
					mBattery3 = intent.getStringExtra("com.quavevan.baidumap_demo.EXTRA_DATA3");
					writeConnect3();
					Toast.makeText(MapActivity.this, R.string.connect_d_success, Toast.LENGTH_SHORT).show();
					refreshConnectSum();
				}

			}

		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder is cast to BluetoothLeService.LocalBinder to reach the service object;
			// this callback arrives some time after bindService in onCreate has returned. If
			// initialize fails the screen closes.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared when the service goes away; listenersearch and readbattery check for null
			// and do nothing then.
			mBluetoothLeService = null;
		}
	};

	private View.OnClickListener clicksearch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Find command dialog. Choosing a tag writes a two-byte command to that tag; choosing
			// all tries each of the four tags in turn.
			AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
			builder.setTitle(R.string.select_device);
			final CharSequence[] items = { getString(R.string.device_a), getString(R.string.device_b),
					getString(R.string.device_c), getString(R.string.device_d), getString(R.string.all) };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both locals are reused by every branch; each write builds a fresh array, so
					// no branch sees another branch's bytes.
					BluetoothGattCharacteristic characteristic = null;
					byte[] command = null;
					// Choices are matched by their text against the same strings that built the
					// list, so each branch runs only for the item with that label.
					CharSequence choice = items[which];
					if (choice.equals(getString(R.string.device_a))) {
						// Checks for each tag come in a fixed order: silenced, then connected,
						// then the write. A silenced tag gets the disabled toast even while it is
						// connected, and nothing is sent to it.
						if (!enable) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_a, Toast.LENGTH_LONG).show();
						} else {

							if (!mConnected) {
								Toast.makeText(MapActivity.this, R.string.no_device_a_connected, Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									// The write runs inside try, so an exception from the service
									// or the characteristic shows the not-connected toast instead
									// of ending the screen.
									characteristic = mBluetoothLeService.getGattCharacteristic();
									// The payload is two bytes. command[0] keeps Java's default of 0
									// and command[1] is 4, giving {0, 4}.
									command = new byte[2];
									command[1] = 4;
									characteristic.setValue(command);
									// The command goes through the tag 0 write method of the
									// service.
									mBluetoothLeService.wirteCharacteristic(characteristic);
									System.out.println("发出A数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_a_connected, Toast.LENGTH_LONG)
											.show();
								}
							}

						}

					} else if (choice.equals(getString(R.string.device_b))) {
						// Tag 1: the same checks against enable1 and mConnected1, with the write
						// sent through wirteCharacteristic1.
						if (!enable1) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_b, Toast.LENGTH_LONG).show();
						} else {
							if (!mConnected1) {
								Toast.makeText(MapActivity.this, R.string.no_device_b_connected, Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									characteristic = mBluetoothLeService.getGattCharacteristic1();
									command = new byte[2];
									command[1] = 4;
									characteristic.setValue(command);
									mBluetoothLeService.wirteCharacteristic1(characteristic);
									System.out.println("发出B数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_b_connected, Toast.LENGTH_LONG)
											.show();
								}
							}
						}

					} else if (choice.equals(getString(R.string.device_c))) {
						// Tag 2: the same checks against enable2 and mConnected2, sent through
						// wirteCharacteristic2.
						if (!enable2) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_c, Toast.LENGTH_LONG).show();
						} else {
							if (!mConnected2) {
								Toast.makeText(MapActivity.this, R.string.no_device_c_connected, Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									characteristic = mBluetoothLeService.getGattCharacteristic2();
									command = new byte[2];
									command[1] = 4;
									characteristic.setValue(command);
									mBluetoothLeService.wirteCharacteristic2(characteristic);
									System.out.println("发出C数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_c_connected, Toast.LENGTH_LONG)
											.show();
								}
							}
						}

					} else if (choice.equals(getString(R.string.device_d))) {
						// Tag 3: the same checks against enable3 and mConnected3, sent through
						// wirteCharacteristic3.
						if (!enable3) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_d, Toast.LENGTH_LONG).show();
						} else {
							if (!mConnected3) {
								Toast.makeText(MapActivity.this, R.string.no_device_d_connected, Toast.LENGTH_LONG)
										.show();
							} else {
								try {

									characteristic = mBluetoothLeService.getGattCharacteristic3();
									command = new byte[2];
									command[1] = 4;
									characteristic.setValue(command);
									mBluetoothLeService.wirteCharacteristic3(characteristic);
									System.out.println("发出D数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_d_connected, Toast.LENGTH_LONG)
											.show();
								}
							}

						}

					} else if (choice.equals(getString(R.string.all))) {
						// All runs the four tag checks one after another with no else between
						// them, so one silenced or absent tag does not stop the others, and up to
						// four toasts can appear in a row.
						if (!enable) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_a, Toast.LENGTH_LONG).show();
						} else {
							if (!mConnected) {
								Toast.makeText(MapActivity.this, R.string.no_device_a_connected, Toast.LENGTH_LONG)
										.show();
							} else {

								try {
									characteristic = mBluetoothLeService.getGattCharacteristic();
									command = new byte[2];
									command[1] = 4;
									characteristic.setValue(command);
									mBluetoothLeService.wirteCharacteristic(characteristic);
									System.out.println("发出A数据");
								} catch (Exception e) {
									Toast.makeText(MapActivity.this, R.string.no_device_a_connected, Toast.LENGTH_LONG)
											.show();
								}
							}
						}

						// Second of the four independent checks, for tag 1.
						if (!enable1) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_b, Toast.LENGTH_LONG).show();
						} else {
							{
								if (!mConnected1) {
									Toast.makeText(MapActivity.this, R.string.no_device_b_connected, Toast.LENGTH_LONG)
											.show();
								} else {
									try {
										characteristic = mBluetoothLeService.getGattCharacteristic1();
										command = new byte[2];
										command[1] = 4;
										characteristic.setValue(command);
										mBluetoothLeService.wirteCharacteristic1(characteristic);
										System.out.println("发出B数据");
									} catch (Exception e) {
										Toast.makeText(MapActivity.this, R.string.no_device_b_connected,
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}

						// Third check, for tag 2.
						if (!enable2) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_c, Toast.LENGTH_LONG).show();
						} else {
							{
								if (!mConnected2) {
									Toast.makeText(MapActivity.this, R.string.no_device_c_connected, Toast.LENGTH_LONG)
											.show();
								} else {
									try {
										characteristic = mBluetoothLeService.getGattCharacteristic2();
										command = new byte[2];
										command[1] = 4;
										characteristic.setValue(command);
										mBluetoothLeService.wirteCharacteristic2(characteristic);
										System.out.println("发出C数据");
									} catch (Exception e) {
										Toast.makeText(MapActivity.this, R.string.no_device_c_connected,
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}

						// Fourth check, for tag 3.
						if (!enable3) {
							Toast.makeText(MapActivity.this, R.string.map_disenable_d, Toast.LENGTH_LONG).show();
						} else {
							{
								if (!mConnected3) {
									Toast.makeText(MapActivity.this, R.string.no_device_d_connected, Toast.LENGTH_LONG)
											.show();
								} else {
									try {
										characteristic = mBluetoothLeService.getGattCharacteristic3();
										command = new byte[2];
										command[1] = 4;
										characteristic.setValue(command);
										mBluetoothLeService.wirteCharacteristic3(characteristic);
										System.out.println("发出D数据");
									} catch (Exception e) {
										Toast.makeText(MapActivity.this, R.string.no_device_d_connected,
												Toast.LENGTH_LONG).show();
									}
								}

							}

						}

					}
				}
			});
			// show returns the dialog, which is then set to close on a touch outside it with no
			// choice made.
			AlertDialog dialog1 = builder.show();
			dialog1.setCanceledOnTouchOutside(true);
		}
	};

	private View.OnClickListener checkpoint = new View.OnClickListener() {
		public void onClick(View v) {
			// Before the phone has any fix there is no spot to mark.
			if (mLocClient.getLastKnownLocation() == null) return;
			// The position is captured once into lat, so the new marker and the geocode request
			// use the same point even if the location moves before the geocode returns.
			lat = new LatLng(mLocClient.getLastKnownLocation().getLatitude(),mLocClient.getLastKnownLocation().getLongitude());
			// The geocode result comes back later in mOnGetGeoCoderResultListener, which stores
			// the address and writes the device 5 row; nothing is written to the database here.
			mReverseGeoCodeOption = new ReverseGeoCodeOption();
			mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat);
			mGeoCoder = GeoCoder.newInstance();
			mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener);
			mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
			// Marker sound played once at full volume on both channels: priority 0, loop 0 and
			// normal rate 1.
			sp.play(markerSound, 1, 1, 0, 0, 1);
			if (pointOverlay != null) {
				pointOverlay.remove();
	        }
			mLocClient.registerLocationListener(myListener);
			// New marks set perspective(true); the markers restored in onCreate are built without
			// it.
			mMarkerOptions = new MarkerOptions().position(lat)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).title("5")
                .perspective(true);
			pointOverlay = mBaiduMap.addOverlay(mMarkerOptions);
			// Zoom level 18 after the mark, the same level the mode buttons use.
			MapStatusUpdate upStatus = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(upStatus);
		}
	};

	private View.OnClickListener clicksetting = new View.OnClickListener() {
		public void onClick(View v) {
			// Satellite view is shown and the globe button becomes the visible one; mapState2 0
			// lets the next buttons2 click go back to the normal map.
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            setting.setVisibility(View.INVISIBLE);
            globe.setVisibility(View.VISIBLE);
        	text4.setText(R.string.map);
        	mapState2 = 0;
		}
	};

	private View.OnClickListener clickglobe = new View.OnClickListener() {
		public void onClick(View v) {
			// Normal map; the setting button shows again and mapState2 1 makes the next buttons2
			// click choose satellite.
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            setting.setVisibility(View.VISIBLE);
            globe.setVisibility(View.INVISIBLE); 
        	text4.setText(R.string.globe);
        	mapState2 = 1;
		}
	};

	private OnMarkerClickListener onMarkerClickListener = new OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			// The title given to each marker when it was made picks the slot: "0" to "3" are tag
			// markers and "5" is the checked point. Each dialog shows the slot's address, offers
			// clear and share, and a touch outside closes it with no action.
			if(marker.getTitle().equals("0")){
			DialogInterface.OnClickListener dialogclear = new DialogInterface.OnClickListener(){
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					// Clearing a tag marker also ends that slot's countdown: the chronometer
 					// stops, its base resets and isTick goes false, so the popup shows no running
 					// countdown.
 					mChronometer.stop();
 					mChronometer.setBase(SystemClock.elapsedRealtime());
 					isTick = false;
 					// Only the current flag is dropped; the rows stay, so onCreate no longer
 					// restores this marker while the track line still passes through the point.
 					db.execSQL("update tb_marker set state=0 where state=1 and device=0");
 					pointOverlay0.remove();
 				}
 			};
 			DialogInterface.OnClickListener dialogshare = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLocationShareURLOption = new LocationShareURLOption();
					// lat0 was set by blepoint or restored from the device 0 row in onCreate; the
					// app name is the snippet and the address the name.
					mLocationShareURLOption = mLocationShareURLOption.location(lat0).snippet(getString(R.string.app_name)).name(paddress0);
					mShareUrlSearch = ShareUrlSearch.newInstance();
					// The reply goes to mOnGetShareUrlResultListener0, which opens the send
					// chooser with slot 0's address.
					mShareUrlSearch.setOnGetShareUrlResultListener(mOnGetShareUrlResultListener0);  
					mShareUrlSearch.requestLocationShareUrl(mLocationShareURLOption);
				}
			};
		    // Message is the slot 0 address; clear is the positive button and share the negative
		    // one.
		    new AlertDialog.Builder(MapActivity.this).setMessage(paddress0).setPositiveButton(R.string.clear, dialogclear).setNegativeButton(R.string.share, dialogshare).show().setCanceledOnTouchOutside(true);
			}else if(marker.getTitle().equals("5")){
			DialogInterface.OnClickListener dialogclear = new DialogInterface.OnClickListener(){
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					// The checked point has no chronometer, so clearing it only drops the flag and
 					// removes its marker.
 					db.execSQL("update tb_marker set state=0 where state=1 and device=5");
 					pointOverlay.remove();
 				}
 			};
 			DialogInterface.OnClickListener dialogshare = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLocationShareURLOption = new LocationShareURLOption();
					// lat was set by checkpoint or restored from the device 5 row in onCreate.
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
 					// Slot 1 clear stops chronometer 1, drops the device 1 flag and removes the
 					// title "1" marker.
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
		    // Slot 1 dialog with paddress1 as the message.
		    new AlertDialog.Builder(MapActivity.this).setMessage(paddress1).setPositiveButton(R.string.clear, dialogclear).setNegativeButton(R.string.share, dialogshare).show().setCanceledOnTouchOutside(true);
			}else if(marker.getTitle().equals("2")){
			DialogInterface.OnClickListener dialogclear = new DialogInterface.OnClickListener(){
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					// Slot 2 clear: chronometer 2, device 2 flag and the title "2" marker.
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
 					// Slot 3 clear: chronometer 3, device 3 flag and the title "3" marker.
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
			// true is returned for every marker, including titles that have no branch here.
			return true;
		}
	};

	/**
	 * Zooms to 18 and sets FOLLOWING mode; the follow icon then shows, text1 reads follow and
	 * mapState 1 makes the next tap on buttons pick COMPASS.
	 */
	private View.OnClickListener clickcompass = new View.OnClickListener() {
		public void onClick(View v) {
			MapStatusUpdate upStatus = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(upStatus);
			mCurrentMode = LocationMode.FOLLOWING;
			// initOritationListener unregisters the previous sensor listener before creating a new
			// one, and registerSensors is called on the new instance right after.
			initOritationListener(); 
			myOrientationListener.registerSensors();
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
	 * Zooms to 18 in FOLLOWING mode, then locthread switches the mode to NORMAL after three
	 * seconds.
	 */
	private View.OnClickListener clicknomarl1 = new View.OnClickListener() {
		public void onClick(View v) {
			mCurrentMode = LocationMode.FOLLOWING;
			initOritationListener(); 
			myOrientationListener.registerSensors();
			mBaiduMap
			.setMyLocationConfigeration(new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker));
			MapStatusUpdate upStatus = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(upStatus);
			// A plain thread is used so the three-second wait does not block the main thread; each
			// click starts another thread and another reset.
			new Thread(locthread).start();
		}
	};

	// Switches back to normal location mode three seconds after a follow request
	Runnable locthread = new Runnable(){
		@Override
		public void run() {
			// The sleep ends early only on interruption, which is printed; the switch to NORMAL
			// runs either way.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// mCurrentMode is shared with the orientation callback and the location listener,
			// which reapply it on every update.
			mCurrentMode = LocationMode.NORMAL;
			mBaiduMap
			.setMyLocationConfigeration(new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker));
		}
	};

	/**
	 * COMPASS mode at zoom 18; mapState 0 makes the next buttons click choose FOLLOWING again.
	 */
	private View.OnClickListener clickfollow = new View.OnClickListener() {
		public void onClick(View v) {
			MapStatusUpdate upStatus = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(upStatus);
			mCurrentMode = LocationMode.COMPASS;
			initOritationListener(); 
			myOrientationListener.registerSensors();
			mBaiduMap
			.setMyLocationConfigeration(new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker));
			compass.setVisibility(View.VISIBLE);
            follow.setVisibility(View.INVISIBLE);
            text1.setText(R.string.compass); 
            mapState = 0;
		}
	};

	/**
	 * getPopupWindow either closes a showing popup and sets the field to null, or builds a new
	 * one; only a new one is shown, below the clicked button.
	 */
	private View.OnClickListener clicklist = new View.OnClickListener() {
		public void onClick(View v) {
			getPopupWindow();
			if (popupWindow != null) popupWindow.showAsDropDown(v);
		}
	};

	private OnChronometerTickListener listchronometer = new OnChronometerTickListener(){
		@Override
		public void onChronometerTick(MyChronometer chronometer) {
			String time ;
			// Both patterns are negated character classes with the same members, so each keeps
			// digits, colons, parentheses and braces and removes every other character; the text
			// "Time 29:59" becomes "29:59".
			if(timer<3600 && timer>=0){
			time = chronometer.getText().toString().replaceAll("[^(\\d{2}:\\d{2})]","");}else
			{time = chronometer.getText().toString().replaceAll("[^(\\d{2}:\\d{2}:\\d{2})]","");}

            // timer drops by one each tick, so 1800 becomes 1799; the popup reads this value when
            // it is built to show the remaining time.
            timer--;
			isTick = true;

			// If isAlarm is false when a tick arrives, the chronometer stops at once, isTick is
			// cleared and timer goes back to lasttimer, so a cancelled timer stops on its next
			// tick.
			if(!isAlarm){
			   mChronometer.stop();
			   isTick = false;
			   timer=lasttimer;}
			// The alarm fires on a tick whose cleaned text equals settime, such as "30:00", and
			// only while enable is true; a slot that is silenced keeps counting but does not ring.
			if(settime.equals(time) && enable){
				// The vibration pattern, in milliseconds, waits 500, vibrates 400, pauses 500 and
				// vibrates 400, about 1.8 seconds in all; -1 plays it once without repeating.
				vibrator.vibrate(new long[]{500, 400, 500, 400}, -1);
				// A loop count of -1 repeats the sound until the dialog stops it by the play id kept
				// here; each alarm keeps its own.
				int playId = sp.play(alarmSound, 1, 1, 0, -1, 1);
				
				// Turns the screen on dimly and disables the keyguard, so the alarm dialog can be
				// seen on a locked device, until the dialog is acknowledged or the screen is
				// destroyed.
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		        android.os.PowerManager.WakeLock wl = timeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
		                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		        wl.acquire();
		        
		        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		        KeyguardLock kl = timeKeyguard = km.newKeyguardLock("unlock");
		        kl.disableKeyguard();
		        
		        // Message time_out_a names slot 0; the other three listeners use time_out_b to
		        // time_out_d.
		        new AlertDialog.Builder(MapActivity.this).setTitle(R.string.message).setMessage(R.string.time_out_a)
				.setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            // Acknowledging the alarm stops the vibration and the looped sound and
			            // gives back the keyguard and the screen. It also halts the countdown and
			            // resets timer for the next run.
			            vibrator.cancel();
			            sp.stop(playId);
			            kl.reenableKeyguard();
			            wl.release();
			            mChronometer.stop();
			            isTick = false;
			            timer=lasttimer;
			    }}).show();                
         }
		}
	};

	/**
	 * Slot 1 counterpart of listchronometer, using timer1, lasttimer1, settime1, isAlarm1, enable1
	 * and the lock fields timeLock1 and timeKeyguard1.
	 */
	private OnChronometerTickListener listchronometer1 = new OnChronometerTickListener(){
		@Override
		public void onChronometerTick(MyChronometer chronometer) {
			String time ;
			// Same character filter for slot 1's chronometer text.
			if(timer1<3600 && timer1>=0){
			time = chronometer.getText().toString().replaceAll("[^(\\d{2}:\\d{2})]","");}else
			{time = chronometer.getText().toString().replaceAll("[^(\\d{2}:\\d{2}:\\d{2})]","");}

            timer1--;
			isTick1 = true;

			// A disarmed slot 1 stops on this tick and timer1 returns to lasttimer1.
			if(!isAlarm1){
			   mChronometer1.stop();
			   isTick1 = false;
			   timer1=lasttimer1;}
			// Slot 1 alarm: the same vibration, looped sound, screen wake and dialog as slot 0,
			// with message time_out_b.
			if(settime1.equals(time) && enable1){
				vibrator.vibrate(new long[]{500, 400, 500, 400}, -1);
				int playId = sp.play(alarmSound, 1, 1, 0, -1, 1);
				
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		        android.os.PowerManager.WakeLock wl = timeLock1 = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
		                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		        wl.acquire(); 
		        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		        KeyguardLock kl = timeKeyguard1 = km.newKeyguardLock("unlock");
		        kl.disableKeyguard();
		        
		        new AlertDialog.Builder(MapActivity.this).setTitle(R.string.message).setMessage(R.string.time_out_b)
				.setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            vibrator.cancel();
			            sp.stop(playId);
			            kl.reenableKeyguard();
			            wl.release();
			            mChronometer1.stop();
			            isTick1 = false;
			            timer1=lasttimer1;
			    }}).show();                
         }
		}
	};

	/**
	 * Shows how many of the four flags are true, from "0" to "4", by walking every combination;
	 * tags 0 and 2 connected with 1 and 3 not gives "2".
	 */
	private void refreshConnectSum(){
		if (mConnected) {
			if (mConnected1) {
				if (mConnected2) {
					if (mConnected3) {
						connectSum.setText("4");
					}else {
						connectSum.setText("3");
					}
				}else if(mConnected3){
					connectSum.setText("3");
				}else {
					connectSum.setText("2");
				}
			}else if (mConnected2) {
				if (mConnected3) {
					connectSum.setText("3");
				}else {
					connectSum.setText("2");
				}

			}else if (mConnected3) {
				connectSum.setText("2");
			}else {
				connectSum.setText("1");
			}
		}
		else if (mConnected1) {
			if (mConnected2) {
				if (mConnected3) {
					connectSum.setText("3");
				}else{
					connectSum.setText("2");
				}
			}else if (mConnected3) {
				connectSum.setText("2");
			}else {
				connectSum.setText("1");
			}
		}
		else if (mConnected2) {
			if (mConnected3) {
				connectSum.setText("2");
			}else {
				connectSum.setText("1");
			}
		}
		else if (mConnected3) {
			connectSum.setText("1");
		}
		else {
			connectSum.setText("0");
		}
	}

	/**
	 * Slot 2 tick listener, the same steps as listchronometer with timer2, lasttimer2, settime2,
	 * isAlarm2 and enable2.
	 */
	private MyChronometer.OnChronometerTickListener listchronometer2 = new OnChronometerTickListener(){

		public void onChronometerTick(MyChronometer chronometer){
			String timet;
			// Same filter as slot 0 for slot 2's chronometer text.
			if (timer2<3600&&timer2>=0) {
				timet = chronometer.getText().toString().replaceAll(
						"[^(\\d{2}:\\d{2})]", "");
			}else{
				timet = chronometer.getText().toString().replaceAll(
						"[^(\\d{2}:\\d{2}:\\d{2})]", "");
			}
			timer2 = timer2 - 1;
			isTick2 = true;
			// A disarmed slot 2 stops on this tick and timer2 returns to lasttimer2.
			if (!isAlarm2) {
				mChronometer2.stop();
				isTick2 = false;
				timer2 = lasttimer2;
			}
			if (settime2.equals(timet)&&enable2) {
				vibrator.vibrate(new long[] { 500, 400, 500, 400 }, -1); // 震动
				// A loop value of -1 makes the sound repeat until sp.stop is called with
				// playId. Only the dialog button below stops it.
				int playId = sp.play(alarmSound, 1.0F, 1.0F, 0, -1, 1.0F);
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				android.os.PowerManager.WakeLock wl = timeLock2 = pm
						.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright"); // 唤醒屏幕
				wl.acquire();
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardLock kl = timeKeyguard2 = km.newKeyguardLock("unlock");
				kl.disableKeyguard(); // 解锁屏
				AlertDialog.Builder buildertimem = new AlertDialog.Builder(
						MapActivity.this);
				buildertimem
				.setTitle(R.string.message)
				.setMessage(R.string.time_out_c)
				.setNegativeButton(R.string.known,
						new DialogInterface.OnClickListener() {
							// Acknowledging the alert silences vibration and sound, gives back the
							// keyguard and the screen, then rearms timer2 from lasttimer2.
							public void onClick(DialogInterface dialog,
									int which) {
								vibrator.cancel(); // 关闭震动
								sp.stop(playId); // 关闭声音
								kl.reenableKeyguard(); // 恢复锁屏
								wl.release();
								mChronometer2.stop();
								isTick2 = false;
								timer2 = lasttimer2;
							} // end onClick
						}).show();
			}
		}//end public
	};//end listchronometer2 

	/**
	 * This mirrors listchronometer3 for the third timer, using timer3, settime3, isAlarm3 and
	 * enable3. Each alarm keeps its own play id, so if both alarms ring, each dialog stops its own
	 * sound.
	 */
	private MyChronometer.OnChronometerTickListener listchronometer3 = new OnChronometerTickListener() {

		// Slot 3 tick listener with timer3, lasttimer3, settime3, isAlarm3, enable3 and the lock
		// fields timeLock3 and timeKeyguard3.
		public void onChronometerTick(MyChronometer chronometer) {
			String timet;
			if (timer3<3600&&timer3>=0) {
				timet = chronometer.getText().toString().replaceAll(
						"[^(\\d{2}:\\d{2})]", "");
			}else{
				timet = chronometer.getText().toString().replaceAll(
						"[^(\\d{2}:\\d{2}:\\d{2})]", "");
			}
			timer3 = timer3 - 1;
			isTick3 = true;
			// A disarmed slot 3 stops on this tick and timer3 returns to lasttimer3.
			if (!isAlarm3) {
				mChronometer3.stop();
				isTick3 = false;
				timer3 =lasttimer3;
			}
			// Same match against settime3; the dialog shows time_out_d.
			if (settime3.equals(timet)&&enable3) {
				vibrator.vibrate(new long[] { 500, 400, 500, 400 }, -1); // 震动
				int playId = sp.play(alarmSound, 1.0F, 1.0F, 0, -1, 1.0F);
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				android.os.PowerManager.WakeLock wl = timeLock3 = pm
						.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright"); // 唤醒屏幕
				wl.acquire();
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardLock kl = timeKeyguard3 = km.newKeyguardLock("unlock");
				kl.disableKeyguard(); // 解锁屏
				AlertDialog.Builder buildertimem = new AlertDialog.Builder(
						MapActivity.this);
				buildertimem
				.setTitle(R.string.message)
				.setMessage(R.string.time_out_d)
				.setNegativeButton(R.string.known,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								vibrator.cancel(); // 关闭震动
								sp.stop(playId); // 关闭声音
								kl.reenableKeyguard(); // 恢复锁屏
								wl.release();
								mChronometer3.stop();
								isTick3 = false;
								timer3=lasttimer3;
							} // end onClick
						}).show();
			}

		}
	};

	/**
	 * Press feedback for the buttons row: a darker colour on down and the normal colour on up.
	 * Returning false leaves the event unconsumed, so the click listener still runs.
	 */
	private OnTouchListener touchbuttons = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				buttons.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				buttons.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};

	/**
	 * Same feedback for buttons2, which the setting and globe buttons also use.
	 */
	private OnTouchListener touchbuttons2 = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				buttons2.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				buttons2.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};

	/**
	 * Same feedback for buttonsp, shared by the point button and its container.
	 */
	private OnTouchListener touchpoint = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				buttonsp.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				buttonsp.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};

	/**
	 * Same feedback for buttonss, shared by the search button and its container.
	 */
	private OnTouchListener touchsearch = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				buttonss.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				buttonss.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};

	/**
	 * Here the touched button itself changes colour rather than a container.
	 */
	private OnTouchListener touchpoplist = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			int action = arg1.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				poplist.setBackgroundColor(Color.parseColor("#A63E0D"));
			}
			if (action == MotionEvent.ACTION_UP) {
				poplist.setBackgroundColor(Color.parseColor("#DC6620"));
			}
			return false;
		}
	};

	/**
	 * Each click calls getPopupWindowR before showing, so popupWindowR is null only when that
	 * call closed it.
	 */
	private OnClickListener clickstate = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getPopupWindowR();
			if (popupWindowR != null) popupWindowR.showAsDropDown(v);
		}
	};

	/**
	 * state2 is the icon shown after a disconnect; it opens the same right popup as state.
	 */
	private OnClickListener clickstate2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getPopupWindowR();// 初始化PopupWindow
			if (popupWindowR != null) popupWindowR.showAsDropDown(v);
		}
	};

	private OnClickListener clickButtons = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
			mBaiduMap.setMapStatus(msu);
			// Cycles the location mode after zooming to 18: mapState 0 picks FOLLOWING and 1 picks
			// COMPASS, and each branch flips mapState for the next click. Any other value only
			// zooms.
			switch (mapState) {
			case 0:
				mCurrentMode = LocationMode.FOLLOWING;
				initOritationListener();
				// Each branch builds a fresh orientation listener, which replaces the old one.
				myOrientationListener.registerSensors();
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
						mCurrentMode, true, mCurrentMarker));
				compass.setVisibility(View.INVISIBLE);
				follow.setVisibility(View.VISIBLE);
				text1.setText(R.string.follow);
				mapState = 1;
				break;
			case 1:
				mCurrentMode = LocationMode.COMPASS;
				initOritationListener();
				myOrientationListener.registerSensors();
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
						mCurrentMode, true, mCurrentMarker));
				compass.setVisibility(View.VISIBLE);
				follow.setVisibility(View.INVISIBLE);
				text1.setText(R.string.compass);
				mapState = 0;
				break;
			}
		}
	};

	private OnClickListener clickButtons2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cycles the map type: 0 picks normal and stores 1, 1 picks satellite and stores 0.
			switch (mapState2) {
			case 0:
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				setting.setVisibility(View.VISIBLE);
				globe.setVisibility(View.INVISIBLE);
				text4.setText(R.string.globe);
				mapState2 = 1;
				break;
			case 1:
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				setting.setVisibility(View.INVISIBLE);
				globe.setVisibility(View.VISIBLE);
				text4.setText(R.string.map);
				mapState2 = 0;
				break;
			}
		}
	};

	/**
	 * Plays the disconnect sound once (loop 0) and shows a dialog, but only if remindOnDisconnect
	 * is set. The play id is kept in disconnectPlayId, which the other reminddisconnected methods
	 * also use, so the button stops only the most recent sound.
	 */
	public void reminddisconnected() {
		// Each reminder builds its own dialog, so several disconnects can stack several dialogs.
		if (remindOnDisconnect) {
			disconnectPlayId = sp.play(remindSound, 1.0F, 1.0F, 0, 0, 1.0F);
			DialogInterface.OnClickListener stopSound = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sp.stop(disconnectPlayId); // 关闭声音
				}
			};
			AlertDialog.Builder buildernoconnect = new AlertDialog.Builder(MapActivity.this);
			buildernoconnect.setMessage(R.string.map_disconnected_a)
			.setPositiveButton(R.string.known, stopSound)// 监听disconnect
			.show();
		}
	}

	/**
	 * Slot 1 reminder, gated by remindOnDisconnect1, with message map_disconnected_b.
	 */
	public void reminddisconnected1() {
		if (remindOnDisconnect1) {
			disconnectPlayId = sp.play(remindSound, 1.0F, 1.0F, 0, 0, 1.0F);
			DialogInterface.OnClickListener stopSound = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sp.stop(disconnectPlayId); // 关闭声音
				}
			};
			AlertDialog.Builder buildernoconnect = new AlertDialog.Builder(MapActivity.this);
			buildernoconnect.setMessage(R.string.map_disconnected_b)
			.setPositiveButton(R.string.known, stopSound)// 监听disconnect 
			.show();
		}
	}

	/**
	 * Slot 2 reminder, gated by remindOnDisconnect2, with message map_disconnected_c.
	 */
	public void reminddisconnected2() {
		if (remindOnDisconnect2) {
			disconnectPlayId = sp.play(remindSound, 1.0F, 1.0F, 0, 0, 1.0F);
			DialogInterface.OnClickListener stopSound = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sp.stop(disconnectPlayId); // 关闭声音
				}
			};
			AlertDialog.Builder buildernoconnect = new AlertDialog.Builder(MapActivity.this);
			buildernoconnect.setMessage(R.string.map_disconnected_c)
			.setPositiveButton(R.string.known, stopSound)// 监听disconnect 
			.show();
		}
	}

	/**
	 * Slot 3 reminder, gated by remindOnDisconnect3, with message map_disconnected_d.
	 */
	public void reminddisconnected3() {
		if (remindOnDisconnect3) {
			disconnectPlayId = sp.play(remindSound, 1.0F, 1.0F, 0, 0, 1.0F);
			DialogInterface.OnClickListener stopSound = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sp.stop(disconnectPlayId); // 关闭声音
				}
			};
			AlertDialog.Builder buildernoconnect = new AlertDialog.Builder(MapActivity.this);
			buildernoconnect.setMessage(R.string.map_disconnected_d)
			.setPositiveButton(R.string.known, stopSound)// 监听disconnect
			.show();
		}
	}

	/**
	 * Handles find data from tag 0. A silenced slot gets a toast and a write of five bytes, the
	 * second -128 and the rest 0. An enabled slot acts only on the string "find": it writes the
	 * same bytes, plays the reminder once, shows a dialog and posts a notification.
	 */
	private void blefind(String string,BluetoothGattCharacteristic characteristic) {
		if (!enable) {
			Toast.makeText(this, R.string.map_disenable_a,
					Toast.LENGTH_LONG).show();
			// In the silenced branch the write happens for any incoming string, not only "find".
			final byte[] tx = new byte[5];
			tx[1] = Byte.MIN_VALUE;
			characteristic
			.setValue(tx);
			mBluetoothLeService.wirteCharacteristic(characteristic);
		}else {
			// With the slot enabled, any other string leaves this handler without effect.
			if (string.equals("find")) {
				final byte[] tx = new byte[5];
				tx[1] = Byte.MIN_VALUE;
				characteristic.setValue(tx);
				mBluetoothLeService.wirteCharacteristic(characteristic);
				// 声音提示
				findPlayId = sp.play(remindSound, 1.0F,
						1.0F, 0, 0, 1.0F);
				// The dialog button stops the sound through findPlayId, which the other find
				// handlers also write.
				DialogInterface.OnClickListener find = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						sp.stop(findPlayId); // 关闭声音
					}
				};
				AlertDialog.Builder builderfind = new AlertDialog.Builder(
						MapActivity.this);
				builderfind.setMessage(R.string.map_imhere_a)
				.setPositiveButton(R.string.known, find)
				.show();
				// 第一步：创建电源管理器实例
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// 第二步：创建电源锁
				android.os.PowerManager.WakeLock wl = pm
						.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK,
								"bright");
				// 第三步：点亮屏幕
				wl.acquire();
				// 第四步：取得键盘锁管理器
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// 第五步：创建KeyguardLock键盘锁实例
				KeyguardLock kl = km.newKeyguardLock("unlock");
				// 第六步：删除或禁用关键锁
				kl.disableKeyguard(); // 解锁屏
				// The notification is posted while the screen is held awake and the keyguard is
				// disabled; both are given back at the end of this same call.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = this.getString(R.string.app_name);
				long when = System.currentTimeMillis();
				// Deprecated constructor taking the icon, the ticker text and the post time in
				// milliseconds; the class-level suppression covers it.
				Notification notification = new Notification(
						icon, tickerText, when);
				// FLAG_AUTO_CANCEL removes the notification once the user taps it.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(
						Intent.ACTION_MAIN);
				notificationIntent
				.addCategory(Intent.CATEGORY_LAUNCHER);
				// getLocalClassName drops the app's package prefix from the class name, so joining
				// it back to the package name with a dot rebuilds the full name of this class when
				// the class lies in that package.
				ComponentName cn = new ComponentName(
						this.getPackageName(), this.getPackageName()
						+ "."
						+ this.getLocalClassName());
				notificationIntent.setComponent(cn);
				// With NEW_TASK and RESET_TASK_IF_NEEDED the launcher-style intent brings an
				// existing task of the app to the front.
				notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				Context context = getApplicationContext();
				CharSequence contentTitle = this
						.getString(R.string.app_name);
				CharSequence contentText = this
						.getString(R.string.map_imhere_a);
				// Request code 0 and no flags for the pending intent that opens the screen.
				PendingIntent contentIntent = PendingIntent
						.getActivity(this, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context,
						contentTitle, contentText, contentIntent);
				// Id 1 is used by every notification on this screen, so each new one replaces the
				// one before.
				mNotificationManager.notify(1, notification);
				// Keyguard and wake lock are given back straight after posting.
				kl.reenableKeyguard();
				wl.release(); // 解除更新屏幕
			}
		}
	}

	/**
	 * Find handler for tag 1, the same as blefind with enable1, map_imhere_b and
	 * wirteCharacteristic1.
	 */
	private void blefind1(String string,BluetoothGattCharacteristic characteristic) {
		if (!enable1) {
			Toast.makeText(this, R.string.map_disenable_b,
					Toast.LENGTH_LONG).show();
			final byte[] tx = new byte[5];
			tx[1] = Byte.MIN_VALUE;
			characteristic
			.setValue(tx);
			mBluetoothLeService.wirteCharacteristic1(characteristic);
		}else {
			// Only "find" acts when tag 1 is enabled.
			if (string.equals("find")) {
				final byte[] tx = new byte[5];
				tx[1] = Byte.MIN_VALUE;
				characteristic
				.setValue(tx);
				mBluetoothLeService.wirteCharacteristic1(characteristic);
				// 声音提示
				findPlayId = sp.play(remindSound, 1.0F,
						1.0F, 0, 0, 1.0F);
				DialogInterface.OnClickListener find = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						sp.stop(findPlayId); // 关闭声音
					}
				};
				AlertDialog.Builder builderfind = new AlertDialog.Builder(
						MapActivity.this);
				builderfind.setMessage(R.string.map_imhere_b)
				.setPositiveButton(R.string.known, find)
				.show();
				// 第一步：创建电源管理器实例
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// 第二步：创建电源锁
				android.os.PowerManager.WakeLock wl = pm
						.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK,
								"bright");
				// 第三步：点亮屏幕
				wl.acquire();
				// 第四步：取得键盘锁管理器
				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// 第五步：创建KeyguardLock键盘锁实例
				KeyguardLock kl = km.newKeyguardLock("unlock");
				// 第六步：删除或禁用关键锁
				kl.disableKeyguard(); // 解锁屏
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = this.getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(
						icon, tickerText, when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(
						Intent.ACTION_MAIN);
				notificationIntent
				.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(
						this.getPackageName(), this.getPackageName()
						+ "."
						+ this.getLocalClassName());
				notificationIntent.setComponent(cn);
				notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				Context context = getApplicationContext();
				CharSequence contentTitle = this
						.getString(R.string.app_name);
				CharSequence contentText = this
						.getString(R.string.map_imhere_b);
				PendingIntent contentIntent = PendingIntent
						.getActivity(this, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context,
						contentTitle, contentText, contentIntent);
				mNotificationManager.notify(1, notification);
				kl.reenableKeyguard();
				wl.release(); // 解除更新屏幕
			}
		}
	}

	/** 自定义点击事件处理点 d **/
	private void blepoint3(String string,
			BluetoothGattCharacteristic notifyCharacteristic) {
		// 如果点连接状态，直接断开链接
		if (!enable3) {
			// The same toast and write appear in every handler's disabled branch.
			Toast.makeText(MapActivity.this, R.string.map_disenable_d, Toast.LENGTH_LONG)
					.show();
			// The write goes to the characteristic returned by getGattCharacteristic3.
			BluetoothGattCharacteristic characteristic = mBluetoothLeService
					.getGattCharacteristic3();
			// Five bytes whose second is (byte) 0x80, which is -128 as a Java byte; the find
			// handlers write the same array.
			byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			characteristic.setValue(tx);
			mBluetoothLeService
					.wirteCharacteristic3(characteristic);
		} else {
			// Any string other than "point", or a point before the phone has any fix, makes the
			// enabled branch do nothing. A null string would throw here.
			if (string.equals("point") && mLocClient.getLastKnownLocation() != null) {
				// 获取当前坐标
				lat3 = new LatLng(mLocClient.getLastKnownLocation()
						.getLatitude(), mLocClient.getLastKnownLocation()
						.getLongitude());
				// 地理反向编码
				mReverseGeoCodeOption = new ReverseGeoCodeOption();
				// Reverse geocode for lat3; mOnGetGeoCoderResultListener3 stores paddress3 and
				// writes the device 3 row when it returns.
				mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat3);
				mGeoCoder = GeoCoder.newInstance();
				mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener3);
				mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
				// Marker sound once, then the previous slot 3 marker is removed before the new one
				// is stored.
				sp.play(markerSound, 1, 1, 0, 0, 1);
				if (pointOverlay3 != null)
					pointOverlay3.remove();
				mLocClient.registerLocationListener(myListener);
				// 加入覆盖物
				mMarkerOptions = new MarkerOptions()
						.position(lat3)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_markd))
						.title("3").perspective(true);// //在地图上标出该卡的位置
				// Title "3" ties this marker to slot 3 in the marker click dialog.
				pointOverlay3 = mBaiduMap.addOverlay(mMarkerOptions);
				// Setting the base to the current elapsed time starts the count again from this
				// moment, so a new point while the countdown runs starts it over.
				if (isAlarm3) {
					mChronometer3
							.setBase(SystemClock.elapsedRealtime());
					mChronometer3.start();
				}
				// 断开连接
				BluetoothGattCharacteristic characteristic = mBluetoothLeService
						.getGattCharacteristic3();
				byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				characteristic.setValue(tx);
				// The same five-byte write closes the point handling for tag 3.
				mBluetoothLeService.wirteCharacteristic3(characteristic);
				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();
				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();
				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				// The notification says tag 3 made a marker; tapping it returns to this screen.
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.You_have_make_a_marker_by_your_device_d);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				// Same id 1 as every other notification here, replacing the one before.
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();

				// 设置地图比例尺
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomTo(18);
				// zoomTo(18) takes the int as the float 18.0, the level used everywhere else.
				mBaiduMap.setMapStatus(mapStatusUpdate);
			}
		}
	}

	/** 自定义点击事件处理点 c **/
	private void blepoint2(String string,
			BluetoothGattCharacteristic notifyCharacteristic) {
		// 如果点连接状态，直接断开链接
		if (!enable2) {
			// Silenced tag 2: toast and the five-byte write, with no marker and no geocode.
			Toast.makeText(MapActivity.this, R.string.map_disenable_c, Toast.LENGTH_LONG)
					.show();
			BluetoothGattCharacteristic characteristic = mBluetoothLeService
					.getGattCharacteristic2();
			byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			characteristic.setValue(tx);
			mBluetoothLeService
					.wirteCharacteristic2(characteristic);
		} else {
			// A point is marked only for the exact string "point" and only once the phone has a
			// location reading.
			if (string.equals("point") && mLocClient.getLastKnownLocation() != null) {
				// 获取当前坐标
				lat2 = new LatLng(mLocClient.getLastKnownLocation()
						.getLatitude(), mLocClient.getLastKnownLocation()
						.getLongitude());
				// 地理反向编码
				mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat2);
				mGeoCoder = GeoCoder.newInstance();
				mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener2);
				// The slot 2 listener stores paddress2 and writes the device 2 row.
				mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
				sp.play(markerSound, 1, 1, 0, 0, 1);
				if (pointOverlay2 != null)
					pointOverlay2.remove();
				mLocClient.registerLocationListener(myListener);
				// 加入覆盖物
				mMarkerOptions = new MarkerOptions()
						.position(lat2)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_markc))
						.title("2").perspective(true);// //在地图上标出该卡的位置
				// Title "2" and icon_markc mark slot 2.
				pointOverlay2 = mBaiduMap.addOverlay(mMarkerOptions);
				// The slot 2 countdown starts only while isAlarm2 is set.
				if (isAlarm2) {
					mChronometer2
							.setBase(SystemClock.elapsedRealtime());
					mChronometer2.start();
				}
				// 断开连接
				BluetoothGattCharacteristic characteristic = mBluetoothLeService
						.getGattCharacteristic2();
				byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				characteristic.setValue(tx);
				mBluetoothLeService
						.wirteCharacteristic2(characteristic);
				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();
				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();
				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.You_have_make_a_marker_by_your_device_c);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();

				// 设置地图比例尺
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomTo(18);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			}
		}
	}

	/** 自定义点击事件处理点 b **/
	private void blepoint1(String string,
			BluetoothGattCharacteristic notifyCharacteristic) {
		// 如果点连接状态，直接断开链接
		if (!enable1) {
			// Silenced tag 1: toast and the five-byte write through wirteCharacteristic1.
			Toast.makeText(MapActivity.this, R.string.map_disenable_b, Toast.LENGTH_LONG)
					.show();
			BluetoothGattCharacteristic characteristic = mBluetoothLeService
					.getGattCharacteristic1();
			byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			characteristic.setValue(tx);
			mBluetoothLeService
					.wirteCharacteristic1(characteristic);
		} else {
			// Slot 1 marks need "point" and a known location.
			if (string.equals("point") && mLocClient.getLastKnownLocation() != null) {
				// 获取当前坐标
				lat1 = new LatLng(mLocClient.getLastKnownLocation()
						.getLatitude(), mLocClient.getLastKnownLocation()
						.getLongitude());
				// 地理反向编码
				mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat1);
				mGeoCoder = GeoCoder.newInstance();
				mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener1);
				// The slot 1 listener stores paddress1 and writes the device 1 row.
				mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
				sp.play(markerSound, 1, 1, 0, 0, 1);
				if (pointOverlay1 != null)
					pointOverlay1.remove();
				mLocClient.registerLocationListener(myListener);
				// 加入覆盖物
				mMarkerOptions = new MarkerOptions()
						.position(lat1)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_markb))
						.title("1").perspective(true);// //在地图上标出该卡的位置
				// Title "1" and icon_markb mark slot 1.
				pointOverlay1 = mBaiduMap.addOverlay(mMarkerOptions);
				// The slot 1 countdown starts only while isAlarm1 is set.
				if (isAlarm1) {
					mChronometer1
							.setBase(SystemClock.elapsedRealtime());
					mChronometer1.start();
				}
				// 断开连接
				BluetoothGattCharacteristic characteristic = mBluetoothLeService
						.getGattCharacteristic1();
				byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				characteristic.setValue(tx);
				mBluetoothLeService
						.wirteCharacteristic1(characteristic);
				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();
				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();
				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.You_have_make_a_marker_by_your_device_b);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();

				// 设置地图比例尺
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomTo(18);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			}
		}
	}

	/** 自定义点击事件处理点 a **/
	private void blepoint(String string,
			BluetoothGattCharacteristic notifyCharacteristic) {
		// 如果点连接状态，直接断开链接
		if (!enable) {
			// Silenced tag 0: toast and the five-byte write through wirteCharacteristic.
			Toast.makeText(MapActivity.this, R.string.map_disenable_a, Toast.LENGTH_LONG)
					.show();
			BluetoothGattCharacteristic characteristic = mBluetoothLeService
					.getGattCharacteristic();
			byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			characteristic.setValue(tx);
			mBluetoothLeService
					.wirteCharacteristic(characteristic);
		} else {
			// Slot 0 marks need "point" and a known location.
			if (string.equals("point") && mLocClient.getLastKnownLocation() != null) {
				// 获取当前坐标
				lat0 = new LatLng(mLocClient.getLastKnownLocation()
						.getLatitude(), mLocClient.getLastKnownLocation()
						.getLongitude());
				// 地理反向编码
				mReverseGeoCodeOption = new ReverseGeoCodeOption();
				mReverseGeoCodeOption = mReverseGeoCodeOption.location(lat0);
				mGeoCoder = GeoCoder.newInstance();
				mGeoCoder.setOnGetGeoCodeResultListener(mOnGetGeoCoderResultListener0);
				// The slot 0 listener stores paddress0 and writes the device 0 row.
				mGeoCoder.reverseGeoCode(mReverseGeoCodeOption);
				sp.play(markerSound, 1, 1, 0, 0, 1);
				if (pointOverlay0 != null)
					pointOverlay0.remove();
				mLocClient.registerLocationListener(myListener);
				// 加入覆盖物
				mMarkerOptions = new MarkerOptions()
						.position(lat0)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_marka))
						.title("0").perspective(true);// //在地图上标出该卡的位置
				// Title "0" and icon_marka mark slot 0.
				pointOverlay0 = mBaiduMap.addOverlay(mMarkerOptions);
				// The slot 0 countdown starts only while isAlarm is set.
				if (isAlarm) {
					mChronometer
							.setBase(SystemClock.elapsedRealtime());
					mChronometer.start();
				}
				// 断开连接
				BluetoothGattCharacteristic characteristic = mBluetoothLeService
						.getGattCharacteristic();
				byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				characteristic.setValue(tx);
				mBluetoothLeService
						.wirteCharacteristic(characteristic);
				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();
				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();
				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.You_have_make_a_marker_by_your_device_a);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				// Same shared id 1, so this replaces any earlier notification.
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();

				// 设置地图比例尺
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.zoomTo(18);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			}
		}
	}

	/** 自定义点击事件处理点 c **/
	private void blefind2(String string,
			BluetoothGattCharacteristic characteristic) {
		// 如果点连接状态，直接断开链接
		if (!enable2) {
			// Find handler for tag 2. It writes an array literal whose bytes equal the
			// Byte.MIN_VALUE array used in blefind.
			Toast.makeText(MapActivity.this, R.string.map_disenable_c, Toast.LENGTH_LONG)
					.show();
			byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			characteristic.setValue(tx);
			mBluetoothLeService
					.wirteCharacteristic2(characteristic);
		} else {
			// Only "find" acts when tag 2 is enabled.
			if (string.equals("find")) {
				// 向设备写入指令
				byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				characteristic.setValue(tx);
				mBluetoothLeService
						.wirteCharacteristic2(characteristic);
				// 播放报警铃声
				findPlayId = sp.play(remindSound, 1, 1, 0, 0, 1);
				// Stops the find sound through the shared findPlayId.
				DialogInterface.OnClickListener myOnClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sp.stop(findPlayId);
					}
				};
				// 弹出警告框
				new AlertDialog.Builder(MapActivity.this)
						.setMessage(R.string.map_imhere_c)
						.setPositiveButton(R.string.known, myOnClickListener)
						.show();

				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();

				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();

				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.map_imhere_c);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				// Id 1 again, replacing any earlier notification.
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();
			}
		}
	}

	/** 自定义点击事件处理点 d **/
	private void blefind3(String string,
			BluetoothGattCharacteristic characteristic) {
		// 如果点连接状态，直接断开链接
		if (!enable3) {
			// Find handler for tag 3, with enable3, map_imhere_d and wirteCharacteristic3.
			Toast.makeText(MapActivity.this, R.string.map_disenable_d, Toast.LENGTH_LONG)
					.show();
			byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
			characteristic.setValue(tx);
			mBluetoothLeService
					.wirteCharacteristic3(characteristic);
		} else {
			// Only "find" acts when tag 3 is enabled.
			if (string.equals("find")) {
				// 向设备写入指令
				byte[] tx = { 0x00, (byte) 0x80, 0x00, 0x00, 0x00 };
				characteristic.setValue(tx);
				mBluetoothLeService
						.wirteCharacteristic3(characteristic);
				// 播放报警铃声
				findPlayId = sp.play(remindSound, 1, 1, 0, 0, 1);
				DialogInterface.OnClickListener myOnClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sp.stop(findPlayId);
					}
				};
				// 弹出警告框
				new AlertDialog.Builder(MapActivity.this)
						.setMessage(R.string.map_imhere_d)
						.setPositiveButton(R.string.known, myOnClickListener)
						.show();

				// 屏幕唤醒
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
				wl.acquire();

				// 屏幕解锁
				KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
				kl.disableKeyguard();

				// 通知提示
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				int icon = R.drawable.icon_imhere;
				CharSequence tickerText = getString(R.string.app_name);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setComponent(new ComponentName(
						getPackageName(), getPackageName() + "." + getLocalClassName()));// 设置跳转到当前Activity中
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 关键的一步，设置启动模式
				Context context = getApplicationContext();
				CharSequence contentTitle = getString(R.string.app_name);
				CharSequence contentText = getString(R.string.map_imhere_d);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				mNotificationManager.notify(1, notification);
				// 恢复锁屏
				kl.reenableKeyguard();
				wl.release();
			}
		}
	}

	/** 开启搜索监听 a**/
	private void listenersearch(){
		// Enables notifications for tag 0 in two steps: the local notification switch first, then
		// the client configuration descriptor written with ENABLE_NOTIFICATION_VALUE, which BLE
		// requires before a device sends notifications. Nothing happens while the service is
		// unbound.
		if (mBluetoothLeService != null) {
			final BluetoothGattCharacteristic characteristica = mBluetoothLeService
					.getGattCharacteristic();
			mBluetoothLeService.setCharacteristicNotification(
					characteristica, true);
			// The descriptor is looked up by the CLIENT_CHARACTERISTIC_CONFIG UUID from
			// SampleGattAttributes.
			BluetoothGattDescriptor descriptora = characteristica.getDescriptor(UUID
					.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
			descriptora.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothLeService.writeDescriptor(descriptora);
			System.out.println("开启A搜索监听");
		}
	}

	/** 开启搜索监听 b**/
	private void listenersearch1(){
		// The same two steps for tag 1 through the _1 service methods.
		if (mBluetoothLeService != null) {
			final BluetoothGattCharacteristic characteristicb = mBluetoothLeService
					.getGattCharacteristic1();
			mBluetoothLeService.setCharacteristicNotification1(
					characteristicb, true);
			BluetoothGattDescriptor descriptorb = characteristicb.getDescriptor(UUID
					.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
			descriptorb.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothLeService.writeDescriptor1(descriptorb);
			System.out.println("开启B搜索监听");
		}
	}

    /**
     * The same two steps for tag 2 through the _2 service methods.
     */
    private void listenersearch2() {
        if(mBluetoothLeService!=null){
            BluetoothGattCharacteristic characteristic2;
            characteristic2 = mBluetoothLeService.getGattCharacteristic2();
            mBluetoothLeService.setCharacteristicNotification2(characteristic2, true);
            BluetoothGattDescriptor descriptor = characteristic2.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothLeService.writeDescriptor2(descriptor);
            System.out.println("开启C搜索监听");
        }
    }

    /**
     * The same two steps for tag 3 through the _3 service methods.
     */
    private void listenersearch3() {
        if(mBluetoothLeService!=null){
            BluetoothGattCharacteristic characteristic3;
            characteristic3 = mBluetoothLeService.getGattCharacteristic3();
            mBluetoothLeService.setCharacteristicNotification3(characteristic3, true);
            BluetoothGattDescriptor descriptor = characteristic3.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothLeService.writeDescriptor3(descriptor);
            System.out.println("开启D搜索监听");
        }
    }

    /**
     * Reads tag 0's battery characteristic five seconds after its services were found. It needs
     * the service, a stored address and a live connection; the receiver keeps EXTRA_DATA3 as the
     * level when it arrives.
     */
    private void readbattery() {
        if (mBluetoothLeService != null && mDeviceAddress!=null && mConnected){
            BluetoothGattCharacteristic characteristic;
            characteristic = mBluetoothLeService.getGattCharacteristicb();
            mBluetoothLeService.readCharacteristic(characteristic);
            System.out.println("查看A设备电量");
        }
    }

    /**
     * Battery read for tag 1, with the same three conditions on slot 1.
     */
    private void readbattery1() {
        if (mBluetoothLeService != null && mDeviceAddress1!=null && mConnected1){
            BluetoothGattCharacteristic characteristic;
            characteristic = mBluetoothLeService.getGattCharacteristicb1();
            mBluetoothLeService.readCharacteristic1(characteristic);
            System.out.println("查看B设备电量");
        }
    }

    /**
     * Battery read for tag 2.
     */
    private void readbattery2() {
        if (mBluetoothLeService != null && mDeviceAddress2!=null && mConnected2){
            BluetoothGattCharacteristic characteristic;
            characteristic = mBluetoothLeService.getGattCharacteristicb2();
            mBluetoothLeService.readCharacteristic2(characteristic);
            System.out.println("查看C设备电量");
        }
    }

    /**
     * Battery read for tag 3.
     */
    private void readbattery3() {
        if (mBluetoothLeService != null && mDeviceAddress3!=null && mConnected3){
            BluetoothGattCharacteristic characteristic;
            characteristic = mBluetoothLeService.getGattCharacteristicb3();
            mBluetoothLeService.readCharacteristic3(characteristic);
            System.out.println("查看D设备电量");
        }
    }

    /**
     * Writes two bytes, (byte) 0xd6 and (byte) 0x55, which are -42 and 85 as Java bytes, to the
     * characteristic from getGattCharacteristicc through tag 0's write method. The receiver calls
     * it once the battery level is in.
     */
    private void writeConnect() {
        BluetoothGattCharacteristic characteristic;
        characteristic = mBluetoothLeService.getGattCharacteristicc();
        byte[] value = new byte[2];
        value[0] = (byte) 0xd6;
        value[1] = (byte) 0x55;
        characteristic.setValue(value);
        mBluetoothLeService.wirteCharacteristic(characteristic);
    }

    /**
     * The same two bytes for tag 1 through wirteCharacteristic1.
     */
    private void writeConnect1() {
        BluetoothGattCharacteristic characteristic;
        characteristic = mBluetoothLeService.getGattCharacteristicc1();
        byte[] value = new byte[2];
        value[0] = (byte) 0xd6;
        value[1] = (byte) 0x55;
        characteristic.setValue(value);
        mBluetoothLeService.wirteCharacteristic1(characteristic);
    }

    /**
     * The same two bytes for tag 2 through wirteCharacteristic2.
     */
    private void writeConnect2() {
        BluetoothGattCharacteristic characteristic;
        characteristic = mBluetoothLeService.getGattCharacteristicc2();
        byte[] value = new byte[2];
        value[0] = (byte) 0xd6;
        value[1] = (byte) 0x55;
        characteristic.setValue(value);
        mBluetoothLeService.wirteCharacteristic2(characteristic);
    }

    /**
     * The same two bytes for tag 3 through wirteCharacteristic3.
     */
    private void writeConnect3() {
        BluetoothGattCharacteristic characteristic;
        characteristic = mBluetoothLeService.getGattCharacteristicc3();
        byte[] value = new byte[2];
        value[0] = (byte) 0xd6;
        value[1] = (byte) 0x55;
        characteristic.setValue(value);
        mBluetoothLeService.wirteCharacteristic3(characteristic);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views first, then map and location, then the database before any
        // marker is restored, then sounds and saved addresses, and the receiver and service last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        context = getBaseContext();

        // define button control
        title = (TextView)findViewById(R.id.title);
        // state and state2 are the connected and disconnected icons; one of them is visible at a
        // time.
        state = (ImageButton)findViewById(R.id.state);
        state2 = (ImageButton)findViewById(R.id.state2);
        buttons = findViewById(R.id.buttons);
        buttons2 = findViewById(R.id.buttons2);
        buttonsp=findViewById(R.id.buttonsp);
        buttonss=findViewById(R.id.buttonss);
        point = (ImageButton)findViewById(R.id.button2);
        nomarl1 = (ImageButton) findViewById(R.id.nomarl1);
        compass = (ImageButton)findViewById(R.id.compass);
        follow = (ImageButton)findViewById(R.id.follow);
        search = (ImageButton)findViewById(R.id.button3);
        setting = (ImageButton)findViewById(R.id.button4);
        globe = (ImageButton)findViewById(R.id.button4s);
        // The chronometers stay invisible; each one's ticks drive that slot's tick listener.
        mChronometer = (MyChronometer)findViewById(R.id.clock);//计时器Chronometer
        mChronometer.setOnChronometerTickListener(listchronometer);
        mChronometer.setVisibility(View.INVISIBLE);
        mChronometer1 = (MyChronometer)findViewById(R.id.clock1);//计时器Chronometer
        mChronometer1.setOnChronometerTickListener(listchronometer1);
        mChronometer1.setVisibility(View.INVISIBLE);
        mChronometer2 = (MyChronometer)findViewById(R.id.clock2);//计时器Chronometer
        mChronometer2.setOnChronometerTickListener(listchronometer2);
        mChronometer2.setVisibility(View.INVISIBLE);
        mChronometer3 = (MyChronometer)findViewById(R.id.clock3);//计时器Chronometer
        mChronometer3.setOnChronometerTickListener(listchronometer3);
        mChronometer3.setVisibility(View.INVISIBLE);
        // poplist opens the left popup menu.
        poplist = (ImageButton)findViewById(R.id.poplist);

        //Markera Text1 Text2 Text3 Text4
        text1 = (TextView)findViewById(R.id.text1);
        text2 = (TextView)findViewById(R.id.text2);
        text3 = (TextView)findViewById(R.id.text3);
        text4 = (TextView)findViewById(R.id.text4);
        // Connect num
        connectSum = (TextView)findViewById(R.id.connectsum);
        // Alpha 0 makes these button backgrounds fully transparent; nomarl1 keeps 150 of 255,
        // about 59 percent.
        point.getBackground().setAlpha(0);
        search.getBackground().setAlpha(0);
        state.getBackground().setAlpha(0);
        state2.getBackground().setAlpha(0);
        nomarl1.getBackground().setAlpha(150);
        compass.getBackground().setAlpha(0);
        follow.getBackground().setAlpha(0);
        setting.getBackground().setAlpha(0);
        globe.getBackground().setAlpha(0);
        // Starting state: the satellite toggle shows, the globe is hidden, and the disconnected
        // icon is visible until a tag connects.
        globe.setVisibility(View.INVISIBLE);
        state.setVisibility(View.INVISIBLE);
        state2.setVisibility(View.VISIBLE);

        //设置地图相关
        mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
        // NORMAL mode at start; the orientation listener is registered now, so headings reach the
        // map before any mode button is pressed.
        initOritationListener();
        myOrientationListener.registerSensors();
        // Containers and image buttons share click listeners, so a tap on either does the same
        // thing.
        buttons.setOnClickListener(clickButtons);
        buttons.setOnTouchListener(touchbuttons);
        buttonsp.setOnClickListener(checkpoint);
        buttonsp.setOnTouchListener(touchpoint);
        buttonss.setOnClickListener(clicksearch);
        buttonss.setOnTouchListener(touchsearch);
        buttons2.setOnClickListener(clickButtons2);
        buttons2.setOnTouchListener(touchbuttons2);
        follow.setVisibility(View.INVISIBLE);
        nomarl1.setOnClickListener(clicknomarl1);
        compass.setOnClickListener(clickcompass);
        follow.setOnClickListener(clickfollow);
        search.setOnClickListener(clicksearch);
        point.setOnClickListener(checkpoint);
        setting.setOnClickListener(clicksetting);
        poplist.setOnClickListener(clicklist);
        globe.setOnClickListener(clickglobe);
        // compass and follow use the buttons row's press feedback, setting and globe that of
        // buttons2.
        compass.setOnTouchListener(touchbuttons);
        follow.setOnTouchListener(touchbuttons);
        setting.setOnTouchListener(touchbuttons2);
        globe.setOnTouchListener(touchbuttons2);
        point.setOnTouchListener(touchpoint);
        search.setOnTouchListener(touchsearch);
        poplist.setOnTouchListener(touchpoplist);
        state.setOnClickListener(clickstate);
        state2.setOnClickListener(clickstate2);

        // The map view's children are searched for the built-in ZoomControls, which is hidden
        // further down.
        mMapView = (MapView)findViewById(R.id.bmapView);
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        BaiduMapOptions mBaiduMapOptions = new BaiduMapOptions();
        mBaiduMapOptions.compassEnabled(false);
        // Map taken from the view; its compass is turned off and the my-location layer on.
        mBaiduMap = mMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);
        // Marker taps go to onMarkerClickListener, which opens the slot's dialog by title.
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
        zoom.setVisibility(View.GONE);
        // Location client with GPS on, bd09ll coordinates and a scan span of 1000, feeding
        // myListener.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        //建立数据表
        dbHelper = new DBHelper(this);
        //以写的方式打开数据库
        db = dbHelper.getWritableDatabase();

        // Initial zoom 18, set before the markers are restored.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(18.0f);
        //设置地图显示初始层级
        mBaiduMap.setMapStatus(mapStatusUpdate);

        // Restores each slot's current marker from tb_marker: the first row with state 1, with
        // column 1 read as latitude, column 2 as longitude and column 3 as address.
        String sql0 = "select * from tb_marker where state = 1 and device = 0";
        Cursor c0 = db.rawQuery(sql0, null);
        // The geocoder listeners clear the old current row before inserting, so each device has at
        // most one row with state 1 and a single moveToNext is enough.
        if (c0.moveToNext()) {
            // Coordinates are stored as text and turned back into doubles here.
            LatLng latlng = new LatLng((Double.valueOf(c0.getString(1))), Double.valueOf(c0.getString(2)));
            //初始化MarkerOptions，用于生成Marker
            OverlayOptions ooDot = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)).title("0");
                //在地图上添加Marker，并显示
            pointOverlay0 = mBaiduMap.addOverlay(ooDot);
            // lat0 and paddress0 are set so the marker's share works before any new point arrives.
            lat0 = latlng;
            paddress0 = c0.getString(3);
        }
        c0.close();

        // The checked point, device 5, is restored the same way, with icon_gcoding and title "5".
        String sql = "select * from tb_marker where state = 1 and device = 5";
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToNext()) {
            LatLng latlng = new LatLng((Double.valueOf(c.getString(1))), Double.valueOf(c.getString(2)));
            //初始化MarkerOptions，用于生成Marker
            OverlayOptions ooDot = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).title("5");
                //在地图上添加Marker，并显示
            pointOverlay = mBaiduMap.addOverlay(ooDot);
            lat = latlng;
            paddress = c.getString(3);
        }
        c.close();

        // markerPoint B设置标记
        String sql2 = "select * from tb_marker where state = 1 and device = 1";
        // Slot 1's marker from its current row, with icon_markb and title "1".
        Cursor c2 = db.rawQuery(sql2, null);
        if (c2.moveToNext()) {
            LatLng latlng = new LatLng((Double.valueOf(c2.getString(1))), Double.valueOf(c2.getString(2)));
            OverlayOptions ooDot = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markb)).title("1");
            pointOverlay1 = mBaiduMap.addOverlay(ooDot);
            lat1 = latlng;
            paddress1 = c2.getString(3);
        }
        c2.close();
        // markerPoint C设置标记
        String sql3 = "select * from tb_marker where state = 1 and device = 2";
        // Slot 2's marker from its current row.
        Cursor c3 = db.rawQuery(sql3, null);
        if (c3.moveToNext()) {
            LatLng latlng = new LatLng((Double.valueOf(c3.getString(1))), Double.valueOf(c3.getString(2)));
            OverlayOptions ooDot = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markc)).title("2");
            pointOverlay2 = mBaiduMap.addOverlay(ooDot);
            lat2 = latlng;
            paddress2 = c3.getString(3);
        }
        c3.close();
        // markerPoint D设置标记
        String sql4 = "select * from tb_marker where state = 1 and device = 3";
        // Slot 3's marker from its current row.
        Cursor c4 = db.rawQuery(sql4, null);
        if (c4.moveToNext()) {
            LatLng latlng = new LatLng((Double.valueOf(c4.getString(1))), Double.valueOf(c4.getString(2)));
            OverlayOptions ooDot = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_markd)).title("3");
            pointOverlay3 = mBaiduMap.addOverlay(ooDot);
            lat3 = latlng;
            paddress3 = c4.getString(3);
        }
        c4.close();

        // 语音播放提示设置
        sp = new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
        // load returns the ids later passed to play; the three sounds come from raw resources.
        markerSound = sp.load(this, R.raw.marker, 1);
        remindSound=sp.load(this, R.raw.remind, 1);
        alarmSound=sp.load(this, R.raw.alarm, 1);

        //初始化A连接地址
        String Sql1 = "select * from tb_device where state=1 and device = 0";
        Cursor c1 = db.rawQuery(Sql1, null);
        if(c1.moveToNext()){
            mDeviceAddress = c1.getString(2);
            remDeviceAddress = mDeviceAddress;
        }
        c1.close();
        //初始化B连接地址
        String Sql2 = "select * from tb_device where state=1 and device = 1";
        Cursor c2_1 = db.rawQuery(Sql2, null);
        if(c2_1.moveToNext()){
            mDeviceAddress1 = c2_1.getString(2);
            remDeviceAddress1 = mDeviceAddress1;
        }
        c2_1.close();
        //初始化C连接地址
        String Sql3 = "select * from tb_device where state=1 and device = 2";
        Cursor c3_1 = db.rawQuery(Sql3, null);
        if(c3_1.moveToNext()){
            mDeviceAddress2 = c3_1.getString(2);
            remDeviceAddress2 = mDeviceAddress2;
        }
        c3_1.close();
        //初始化D连接地址
        String Sql4 = "select * from tb_device where state=1 and device = 3";
        Cursor c4_1 = db.rawQuery(Sql4, null);
        if(c4_1.moveToNext()){
            mDeviceAddress3 = c4_1.getString(2);
            remDeviceAddress3 = mDeviceAddress3;
        }
        c4_1.close();

        // Registered once here and paired with the single unregisterReceiver in onDestroy.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // Without BLE the screen toasts and finishes, but finish only schedules the close, so the
        // rest of onCreate still runs.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // startDiscovery begins a scan on the adapter when there is one.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startDiscovery();
        }
        System.out.println("获取蓝牙适配器,开始扫描");

        // A null adapter closes the screen; otherwise the service is bound.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }else{
            //绑定后台连接服务
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            // bindService returns before onServiceConnected runs, so mBluetoothLeService is still
            // null right after; the print that follows reports this.
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            if (mBluetoothLeService == null){
                System.out.println("mBluetoothLeService == null");
            }
            //震动
            vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        }
    }

    /**
     * Builds a new OrientationListener whose callback pushes each heading to the map together with
     * the last saved accuracy and position, and reapplies the current mode. Callers call
     * registerSensors on it right after.
     */
    private void initOritationListener() {
        // The listener started before is stopped, so only the new one follows the heading.
        if (myOrientationListener != null) ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(myOrientationListener);
        myOrientationListener = new OrientationListener(getApplicationContext());
        myOrientationListener.setCallback(new OrientationListener.OrientationCallback() {

            @Override
            public void onOrientationChanged(float x) {
                mXDirection = (int) x;
                // Position and accuracy here are the values the location listener saved last, zero
                // before the first reading.
                MyLocationData locData = new MyLocationData.Builder().accuracy(mCurrentAccracy).direction(mXDirection).latitude(mCurrentLantitude).longitude(mCurrentLongitude).build();
                mBaiduMap.setMyLocationData(locData);
                // The mode is reapplied on every heading change, so a mode set elsewhere also
                // shows at the next sensor update.
                MyLocationConfigeration config = new MyLocationConfigeration(mCurrentMode, true, mCurrentMarker);
                mBaiduMap.setMyLocationConfigeration(config);
            }
        });
    }

    @Override
    protected void onStop() {
        // Nothing beyond the superclass runs on stop.
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The map view's pause and resume follow the screen's.
        mMapView.onPause();
        super.onPause();
    }

    @Override
	protected void onResume() {
    	mMapView.onResume();
		super.onResume();
		
		// 请求打开 Bluetooth
		if(!mBluetoothAdapter.isEnabled()){
			// Asks the user to turn Bluetooth on; the answer comes back in onActivityResult with
			// REQUEST_ENABLE_BT.
			if (!mBluetoothAdapter.isEnabled()) {
			    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
		
		// Each slot's bound address is read again every time the screen returns, so a change in
		// tb_device is picked up. A slot with a row refreshes its address and calls initialize; a
		// slot without one is disconnected. While the service is unbound, only the address is
		// refreshed.
		String Sql1 = "select * from tb_device where state=1 and device = 0";
		Cursor c1 = db.rawQuery(Sql1,null);
		if (c1.moveToNext()) { 
			mDeviceAddress = c1.getString(2);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.initialize();
				remDeviceAddress =mDeviceAddress;
			} else {
				System.out.println("mBluetoothLeService返回时为空");
			}
		} else if(mBluetoothLeService != null){
			// No bound row for slot 0, so its connection is dropped.
			mBluetoothLeService.disconnect();
		}
		c1.close();
		
		String Sql2 = "select * from tb_device where state=1 and device = 1";
		Cursor c2 = db.rawQuery(Sql2,null);
		if (c2.moveToNext()) { 
			mDeviceAddress1 = c2.getString(2);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.initialize();
				remDeviceAddress1 =mDeviceAddress1;
			} else {
				System.out.println("mBluetoothLeService返回时为空");
			}
		} else if(mBluetoothLeService != null){
			// Slot 1 has no bound row, so disconnect1 runs.
			mBluetoothLeService.disconnect1();
		}
		c2.close();
		
		String Sql3 = "select * from tb_device where state=1 and device = 2";
		Cursor c3 = db.rawQuery(Sql3,null);
		if (c3.moveToNext()) { 
			mDeviceAddress2 = c3.getString(2);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.initialize();
				remDeviceAddress2 =mDeviceAddress2;
			} else {
				System.out.println("mBluetoothLeService返回时为空");
			}
		} else if(mBluetoothLeService != null){
			// Slot 2 has no bound row, so disconnect2 runs.
			mBluetoothLeService.disconnect2();
		}
		c3.close();
		
		String Sql4 = "select * from tb_device where state=1 and device = 3";
		Cursor c4 = db.rawQuery(Sql4,null);
		if (c4.moveToNext()) { 
			mDeviceAddress3 = c4.getString(2);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.initialize();
				remDeviceAddress3 =mDeviceAddress3;
			} else {
				System.out.println("mBluetoothLeService返回时为空");
			}
		} else if(mBluetoothLeService != null){
			// Slot 3 has no bound row, so disconnect3 runs.
			mBluetoothLeService.disconnect3();
		}
		c4.close();
	   
       // 刷新连接设备个数
       refreshConnectSum();
       
	}

	/**
	 * A cancelled Bluetooth request closes the screen; every other result goes to the superclass.
	 */
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // 用户拒绝打开蓝牙时关闭界面
        if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED){
        	finish();
        }  
        else {  
            super.onActivityResult(requestCode, resultCode, data);  
        }  
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back shows a reminder to leave with Home; the dialog has only a title and a message.
    	if (keyCode==KeyEvent.KEYCODE_BACK){
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle(R.string.system_remind);
			isExit.setMessage(getString(R.string.Try_to_check_Home_when_you_want_exit));
			isExit.show();
    	}
		// false is returned for every key, Back included.
		return false;
    }

	@Override
	protected void onDestroy() {
		// 当activity被销毁的时候，保存地图缩放级别到数据库
		super.onDestroy();

		// The zoom is cut to an int before saving, so 18.7 becomes 18.
		int zoom=(int) mBaiduMap.getMapStatus().zoom;
		String sql="select * from tb_zoom";
    	Cursor c=db.rawQuery(sql, null);
    	// tb_zoom keeps one row: an existing row is updated, otherwise row 1 is inserted.
    	if(c.moveToNext()){
    		String sql1="update tb_zoom set zoom=?";
			Object[] args={zoom};
			db.execSQL(sql1,args);
    	}
    	else{
    		String sql2="insert into tb_zoom (_id,zoom) values(?,?)";
    		Object[] args={1,zoom};
    		db.execSQL(sql2,args);
    	}
    	c.close();

		// The location updates and the heading end with the screen.
		mLocClient.stop();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(myOrientationListener);
		// The my-location layer is turned off before the map view is destroyed.
		mBaiduMap.setMyLocationEnabled(false);	
		mMapView.onDestroy();
		// A timer alarm still waiting for its dialog gives back the screen and the keyguard.
		if (timeLock != null && timeLock.isHeld()) { timeLock.release(); timeKeyguard.reenableKeyguard(); }
		if (timeLock1 != null && timeLock1.isHeld()) { timeLock1.release(); timeKeyguard1.reenableKeyguard(); }
		if (timeLock2 != null && timeLock2.isHeld()) { timeLock2.release(); timeKeyguard2.reenableKeyguard(); }
		if (timeLock3 != null && timeLock3.isHeld()) { timeLock3.release(); timeKeyguard3.reenableKeyguard(); }
		// An alarm sound still looping (its dialog closed with Back, or never answered) ends too.
		sp.release();
		// null makes the location listener ignore any later reading.
		mMapView = null;

		// The receiver and service are released only here.
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);
		// The database closes after the receiver and the service are released.
		db.close();//释放数据库连接，节省内存
	}

	/**
	 * 初始化地图右边的Popwindow，重写onTouch事件，实现空白处的点击消失。
	 */
	protected void initRightPopupWindow(){
		// Builds the right popup with one connect button per slot plus all; it is focusable, sizes
		// to its content and fades with AnimationFadeR.
		View popWindow_View = getLayoutInflater().inflate(R.layout.rightpopupwindow,null,false);
		//创建PopWindow实例，宽度和高度随内容而定
		popupWindowR = new PopupWindow(popWindow_View, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		//设置动画效果
		popupWindowR.setAnimationStyle(R.style.AnimationFadeR);

		// A touch that reaches the popup's root view dismisses it and clears popupWindowR.
		OnTouchListener onTouchListener=new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindowR != null && popupWindowR.isShowing()) {
					popupWindowR.dismiss();
					popupWindowR = null;
				}
				return false;
			}
		};
		popWindow_View.setOnTouchListener(onTouchListener);
		final Button right_a=(Button) popWindow_View.findViewById(R.id.right_device_a);
		final Button right_b=(Button) popWindow_View.findViewById(R.id.right_device_b);
		final Button right_c=(Button) popWindow_View.findViewById(R.id.right_device_c);
		final Button right_d=(Button) popWindow_View.findViewById(R.id.right_device_d);
		final Button right_all=(Button) popWindow_View.findViewById(R.id.right_device_all);
		// One parameterized query is reused with the arguments 0 to 3; column 3 of a bound row
		// becomes the button label when it is not null.
		String sql = "select * from tb_device where state=1 and device=?";
		String[] arg={String.valueOf(0)};
		Cursor c=db.rawQuery(sql, arg);
		if (c.moveToNext()) {
			if (c.getString(3)!=null) {
				right_a.setText(c.getString(3));
			}
		}
		c.close();
		String[] arg1={String.valueOf(1)};
		Cursor c1=db.rawQuery(sql, arg1);
		if (c1.moveToNext()) {
			if (c1.getString(3)!=null) {
				right_b.setText(c1.getString(3));
			}
		}
		c1.close();
		String[] arg2={String.valueOf(2)};
		Cursor c2=db.rawQuery(sql, arg2);
		if (c2.moveToNext()) {
			if (c2.getString(3)!=null) {
				right_c.setText(c2.getString(3));
			}
		}
		c2.close();
		String[] arg3={String.valueOf(3)};
		Cursor c3=db.rawQuery(sql, arg3);
		if (c3.moveToNext()) {
			if (c3.getString(3)!=null) {
				right_d.setText(c3.getString(3));
			}
		}
		c3.close();
		// Each button asks the service to connect to its slot's saved address and shows a toast;
		// the result arrives later as a connect broadcast.
		right_a.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBluetoothLeService.connect(mDeviceAddress);
				Toast.makeText(MapActivity.this, R.string.connect_to_device_a, Toast.LENGTH_SHORT).show();
			}
		});
		// Press feedback: a dark colour on down and a light one on up; returning false keeps the
		// click working.
		right_a.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					right_a.setBackgroundColor(Color.parseColor("#A63E0D"));
										
				}
				if (action == MotionEvent.ACTION_UP) {
					right_a.setBackgroundColor(Color.parseColor("#FF9447"));
				}
				return false;
			}
		});

		right_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBluetoothLeService.connect1(mDeviceAddress1);
				Toast.makeText(MapActivity.this, R.string.connect_to_device_b, Toast.LENGTH_SHORT).show();
			}
		});
		right_b.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					right_b.setBackgroundColor(Color.parseColor("#A63E0D"));
										
				}
				if (action == MotionEvent.ACTION_UP) {
					right_b.setBackgroundColor(Color.parseColor("#FF9447"));
				}
				return false;
			}
		});

		right_c.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				mBluetoothLeService.connect2(mDeviceAddress2);
				Toast.makeText(MapActivity.this, R.string.connect_to_device_c, Toast.LENGTH_SHORT).show();
			}
		});
		right_c.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					right_c.setBackgroundColor(Color.parseColor("#A63E0D"));
										
				}
				if (action == MotionEvent.ACTION_UP) {
					right_c.setBackgroundColor(Color.parseColor("#FF9447"));
				}
				return false;
			}
		});

		right_d.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				mBluetoothLeService.connect3(mDeviceAddress3);
				Toast.makeText(MapActivity.this, R.string.connect_to_device_d, Toast.LENGTH_SHORT).show();
			}
		});
		right_d.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					right_d.setBackgroundColor(Color.parseColor("#A63E0D"));
										
				}
				if (action == MotionEvent.ACTION_UP) {
					right_d.setBackgroundColor(Color.parseColor("#FF9447"));
				}
				return false;
			}
		});

		// All calls the four connect methods in slot order with the four saved addresses.
		right_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				mBluetoothLeService.connect(mDeviceAddress);
				mBluetoothLeService.connect1(mDeviceAddress1);
				mBluetoothLeService.connect2(mDeviceAddress2);
				mBluetoothLeService.connect3(mDeviceAddress3);
				Toast.makeText(MapActivity.this, R.string.connect_to_device_all, Toast.LENGTH_SHORT).show();
			}
		});
		right_all.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					right_all.setBackgroundColor(Color.parseColor("#A63E0D"));									
				}
				if (action == MotionEvent.ACTION_UP) {
					right_all.setBackgroundColor(Color.parseColor("#FF9447"));
				}
				return false;
			}
		});
	}

	/**
	 * This acts as a toggle: a showing popup is dismissed and set to null, otherwise a new one is
	 * built for the caller to show.
	 */
	private void getPopupWindowR() {
		if (popupWindowR!=null && popupWindowR.isShowing()) {
			popupWindowR.dismiss();
			popupWindowR = null;
		}
		else {
			initRightPopupWindow();
		}
	}

	/**
	 * Builds the left popup: four device rows, each with a four-row list of silence, track line,
	 * timer and history, held in list and list_1 to list_3. Each row is a map with the keys image,
	 * text, check and time, read by MyAdapter. Then it sets up the countdown chronometers, status
	 * icons, item handlers, device headers and battery icons.
	 */
	protected void initPopuptWindow()
	{
		View popWindow_View = getLayoutInflater().inflate(R.layout.popwindow,
				null, false);
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popWindow_View,
				findViewById(R.id.mainview).getWidth() / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup is half as wide as mainview, 540 for a 1080-pixel view, and focusable.
		popupWindow.setAnimationStyle(R.style.AnimationFade);

		// Row order is fixed: 0 silence, 1 track, 2 timer, 3 history. The item handler and the
		// countdown refer to rows by these positions.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();

		// Silence row; its check icon shows only while the slot is silenced.
		map.put("text", getString(R.string.silence));
		map.put("time", null);
		map.put("image", String.valueOf(R.drawable.volume_off));
		if (enable)
		{
			map.put("check", null);
		} else
		{
			map.put("check", String.valueOf(R.drawable.volume_off));
		}
		list.add(map);

		// Track row; it is checked while the slot's track line is on the map.
		HashMap<String, String> map0 = new HashMap<String, String>();
		map0.put("image", String.valueOf(R.drawable.blockscheme1));
		map0.put("text", getString(R.string.tracker));
		if (myOverlay != null)
		{
			map0.put("check", String.valueOf(R.drawable.blockscheme1));
		} else
		{
			map0.put("check", null);
		}
		map0.put("time", null);
		list.add(map0);

		// Timer row; its check value "0" becomes image resource 0, which shows no icon.
		HashMap<String, String> map1 = new HashMap<String, String>();

		map1.put("image", String.valueOf(R.drawable.alarm1));
		map1.put("text", getString(R.string.timer));
		map1.put("check", String.valueOf(0));

		// Modes 0 and 1 write MM:SS with " NM". A timer of 1 to 59 gives 00:SS, so 7 gives "00:07
		// NM"; 60 to 3599 gives MM:SS, so 754 gives 12 and 34, "12:34 NM", and 65 gives "01:05
		// NM". Zero, negative, or 3600 and over keep "30:00 NM".
		if (timestate == 1 || timestate == 0)
		{
			String stimer = "30:00 NM";

			if (timer < 60 && timer > 0)
			{
				if (timer < 10)
				{
					stimer = "00:0" + String.valueOf(timer) + " NM";
				} else
				{
					stimer = "00:" + String.valueOf(timer) + " NM";
				}

			} else if (timer >= 60 && timer < 3600)
			{
				if (timer / 60 < 10)
				{
					if (timer % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer / 60) + ":0"
								+ String.valueOf(timer % 60) + " NM";
					} else
					{
						stimer = "0" + String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60) + " NM";
					}

				} else
				{
					if (timer % 60 < 10)
					{
						stimer = String.valueOf(timer / 60) + ":" + "0"
								+ String.valueOf(timer % 60) + " NM";
					} else
					{
						stimer = String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60) + " NM";
					}

				}

			}

			// extimer starts from the same value, so the popup countdown goes on from the time
			// shown.
			extimer = timer;
			map1.put("time", stimer);
		}
		// Mode 2 adds an hour form for 3600 and over: 3725 is 1 hour, 2 minutes and 5 seconds,
		// "01:02:05 UD". A timer of zero or less falls back to settime with " UD".
		if (timestate == 2)
		{
			String stimer = settime + " UD";

			if (timer < 60 && timer > 0)
			{
				if (timer < 10)
				{
					stimer = "00:0" + String.valueOf(timer) + " UD";
				} else
				{
					stimer = "00:" + String.valueOf(timer) + " UD";
				}

			} else if (timer >= 60 && timer < 60 * 60)
			{
				if (timer / 60 < 10)
				{
					if (timer % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer / 60) + ":0"
								+ String.valueOf(timer % 60) + " UD";
					} else
					{
						stimer = "0" + String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60) + " UD";
					}

				} else
				{
					if (timer % 60 < 10)
					{
						stimer = String.valueOf(timer / 60) + ":" + "0"
								+ String.valueOf(timer % 60) + " UD";
					} else
					{
						stimer = String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60) + " UD";
					}

				}

			} else if (timer >= 60 * 60)
			{
				// Hours under 10 get a leading zero, and minutes and seconds each get one when
				// under 10.
				if (timer / 3600 < 10)
				{
					if (timer % 3600 / 60 < 10)
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":0"
									+ String.valueOf(timer % 3600 / 60) + ":0"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":0"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						}

					}

				} else
				{
					if (timer % 3600 / 60 < 10)
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer / 3600) + ":" + "0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer / 3600) + ":" + "0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60) + " UD";
						}

					}

				}

			}

			extimer = timer;
			map1.put("time", stimer);
		}
		// Mode 3 formats the same way without a suffix, so 7200 gives "02:00:00"; for zero or less
		// the fallback is settime with " UD".
		if (timestate == 3)
		{
			String stimer = settime + " UD";

			if (timer < 60 && timer > 0)
			{
				if (timer < 10)
				{
					stimer = "00:0" + String.valueOf(timer);
				} else
				{
					stimer = "00:" + String.valueOf(timer);
				}

			} else if (timer >= 60 && timer < 3600)
			{
				if (timer / 60 < 10)
				{
					if (timer % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer / 60) + ":0"
								+ String.valueOf(timer % 60);
					} else
					{
						stimer = "0" + String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60);
					}

				} else
				{
					if (timer % 60 < 10)
					{
						stimer = String.valueOf(timer / 60) + ":" + "0"
								+ String.valueOf(timer % 60);
					} else
					{
						stimer = String.valueOf(timer / 60) + ":"
								+ String.valueOf(timer % 60);
					}

				}

			} else if (timer >= 3600)
			{
				if (timer / 3600 < 10)
				{
					if (timer % 3600 / 60 < 10)
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":0"
									+ String.valueOf(timer % 3600 / 60) + ":0"
									+ String.valueOf(timer % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60);
						}

					} else
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":0"
									+ String.valueOf(timer % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60);
						}

					}

				} else
				{
					if (timer % 3600 / 60 < 10)
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer / 3600) + ":" + "0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer / 3600) + ":" + "0"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60);
						}

					} else
					{
						if (timer % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer / 3600) + ":"
									+ String.valueOf(timer % 3600 / 60) + ":"
									+ String.valueOf(timer % 3600 % 60);
						}

					}

				}
			}
			extimer = timer;
			map1.put("time", stimer);
		}

		list.add(map1);

		// History row, which opens HistoryActivity for the slot.
		HashMap<String, String> map2 = new HashMap<String, String>();

		map2.put("image", String.valueOf(R.drawable.skills1));
		map2.put("text", getString(R.string.history));
		map2.put("time", null);
		map2.put("check", String.valueOf(0));
		list.add(map2);
		//以上是第一个设备的闹钟选项列表，余下三个都一样，在此不作注释
		//-----------------
		ArrayList<HashMap<String, String>> list_1 = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map_1 = new HashMap<String, String>();

		map_1.put("text", getString(R.string.silence));
		map_1.put("time", null);
		map_1.put("image", String.valueOf(R.drawable.volume_off));
		if (enable1)
		{
			map_1.put("check", null);
		} else
		{
			map_1.put("check", String.valueOf(R.drawable.volume_off));
		}
		list_1.add(map_1);

		HashMap<String, String> map0_1 = new HashMap<String, String>();
		map0_1.put("image", String.valueOf(R.drawable.blockscheme1));
		map0_1.put("text", getString(R.string.tracker));
		if (myOverlay1 != null)
		{
			map0_1.put("check", String.valueOf(R.drawable.blockscheme1));
		} else
		{
			map0_1.put("check", null);
		}
		map0_1.put("time", null);
		list_1.add(map0_1);

		HashMap<String, String> map1_1 = new HashMap<String, String>();

		map1_1.put("image", String.valueOf(R.drawable.alarm1));
		map1_1.put("text", getString(R.string.timer));
		map1_1.put("check", String.valueOf(0));

		// Slot 1 timer text from timer1, with the same cases as slot 0.
		if (timestate1 == 1 || timestate1 == 0)
		{
			String stimer = "30:00 NM";

			if (timer1 < 60 && timer1 > 0)
			{
				if (timer1 < 10)
				{
					stimer = "00:0" + String.valueOf(timer1) + " NM";
				} else
				{
					stimer = "00:" + String.valueOf(timer1) + " NM";
				}

			} else if (timer1 >= 60 && timer1 < 3600)
			{
				if (timer1 / 60 < 10)
				{
					if (timer1 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":0"
								+ String.valueOf(timer1 % 60) + " NM";
					} else
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60) + " NM";
					}

				} else
				{
					if (timer1 % 60 < 10)
					{
						stimer = String.valueOf(timer1 / 60) + ":" + "0"
								+ String.valueOf(timer1 % 60) + " NM";
					} else
					{
						stimer = String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60) + " NM";
					}

				}

			}

			// extimer1 follows timer1 the same way.
			extimer1 = timer1;
			map1_1.put("time", stimer);
		}
		if (timestate1 == 2)
		{
			String stimer = settime1 + " UD";

			if (timer1 < 60 && timer1 > 0)
			{
				if (timer1 < 10)
				{
					stimer = "00:0" + String.valueOf(timer1) + " UD";
				} else
				{
					stimer = "00:" + String.valueOf(timer1) + " UD";
				}

			} else if (timer1 >= 60 && timer1 < 60 * 60)
			{
				if (timer1 / 60 < 10)
				{
					if (timer1 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":0"
								+ String.valueOf(timer1 % 60) + " UD";
					} else
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60) + " UD";
					}

				} else
				{
					if (timer1 % 60 < 10)
					{
						stimer = String.valueOf(timer1 / 60) + ":" + "0"
								+ String.valueOf(timer1 % 60) + " UD";
					} else
					{
						stimer = String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60) + " UD";
					}

				}

			} else if (timer1 >= 60 * 60)
			{
				if (timer1 / 3600 < 10)
				{
					if (timer1 % 3600 / 60 < 10)
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer1 / 3600)
									+ ":0" + String.valueOf(timer1 % 3600 / 60)
									+ ":0" + String.valueOf(timer1 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer1 / 3600)
									+ ":0" + String.valueOf(timer1 % 3600 / 60)
									+ ":" + String.valueOf(timer1 % 3600 % 60)
									+ " UD";
						}

					} else
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":0"
									+ String.valueOf(timer1 % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60) + " UD";
						}

					}

				} else
				{
					if (timer1 % 3600 / 60 < 10)
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer1 / 3600) + ":" + "0"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer1 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer1 / 3600) + ":" + "0"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer1 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60) + " UD";
						}

					}

				}

			}

			extimer1 = timer1;
			map1_1.put("time", stimer);
		}
		if (timestate1 == 3)
		{
			String stimer = settime1 + " UD";

			if (timer1 < 60 && timer1 > 0)
			{
				if (timer1 < 10)
				{
					stimer = "00:0" + String.valueOf(timer1);
				} else
				{
					stimer = "00:" + String.valueOf(timer1);
				}

			} else if (timer1 >= 60 && timer1 < 3600)
			{
				if (timer1 / 60 < 10)
				{
					if (timer1 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":0"
								+ String.valueOf(timer1 % 60);
					} else
					{
						stimer = "0" + String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60);
					}

				} else
				{
					if (timer1 % 60 < 10)
					{
						stimer = String.valueOf(timer1 / 60) + ":" + "0"
								+ String.valueOf(timer1 % 60);
					} else
					{
						stimer = String.valueOf(timer1 / 60) + ":"
								+ String.valueOf(timer1 % 60);
					}

				}

			} else if (timer1 >= 3600)
			{
				if (timer1 / 3600 < 10)
				{
					if (timer1 % 3600 / 60 < 10)
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer1 / 3600)
									+ ":0" + String.valueOf(timer1 % 3600 / 60)
									+ ":0" + String.valueOf(timer1 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer1 / 3600)
									+ ":0" + String.valueOf(timer1 % 3600 / 60)
									+ ":" + String.valueOf(timer1 % 3600 % 60);
						}

					} else
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":0"
									+ String.valueOf(timer1 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60);
						}

					}

				} else
				{
					if (timer1 % 3600 / 60 < 10)
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer1 / 3600) + ":" + "0"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer1 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer1 / 3600) + ":" + "0"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60);
						}

					} else
					{
						if (timer1 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer1 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer1 / 3600) + ":"
									+ String.valueOf(timer1 % 3600 / 60) + ":"
									+ String.valueOf(timer1 % 3600 % 60);
						}

					}

				}
			}
			extimer1 = timer1;
			map1_1.put("time", stimer);
		}

		list_1.add(map1_1);

		HashMap<String, String> map2_1 = new HashMap<String, String>();

		map2_1.put("image", String.valueOf(R.drawable.skills1));
		map2_1.put("text", getString(R.string.history));
		map2_1.put("time", null);
		map2_1.put("check", String.valueOf(0));
		list_1.add(map2_1);
		//--------------
		ArrayList<HashMap<String, String>> list_2 = new ArrayList<HashMap<String, String>>();
		// list_2 for slot 2, from enable2, myOverlay2, timestate2 and timer2.
		HashMap<String, String> map_2 = new HashMap<String, String>();

		map_2.put("text", getString(R.string.silence));
		map_2.put("time", null);
		map_2.put("image", String.valueOf(R.drawable.volume_off));
		if (enable2)
		{
			map_2.put("check", null);
		} else
		{
			map_2.put("check", String.valueOf(R.drawable.volume_off));
		}
		list_2.add(map_2);

		HashMap<String, String> map0_2 = new HashMap<String, String>();
		map0_2.put("image", String.valueOf(R.drawable.blockscheme1));
		map0_2.put("text", getString(R.string.tracker));
		if (myOverlay2 != null)
		{
			map0_2.put("check", String.valueOf(R.drawable.blockscheme1));
		} else
		{
			map0_2.put("check", null);
		}
		map0_2.put("time", null);
		list_2.add(map0_2);

		HashMap<String, String> map1_2 = new HashMap<String, String>();

		map1_2.put("image", String.valueOf(R.drawable.alarm1));
		map1_2.put("text", getString(R.string.timer));
		map1_2.put("check", String.valueOf(0));

		// Slot 2 timer text from timer2.
		if (timestate2 == 1 || timestate2 == 0)
		{
			String stimer = "30:00 NM";

			if (timer2 < 60 && timer2 > 0)
			{
				if (timer2 < 10)
				{
					stimer = "00:0" + String.valueOf(timer2) + " NM";
				} else
				{
					stimer = "00:" + String.valueOf(timer2) + " NM";
				}

			} else if (timer2 >= 60 && timer2 < 3600)
			{
				if (timer2 / 60 < 10)
				{
					if (timer2 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":0"
								+ String.valueOf(timer2 % 60) + " NM";
					} else
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60) + " NM";
					}

				} else
				{
					if (timer2 % 60 < 10)
					{
						stimer = String.valueOf(timer2 / 60) + ":" + "0"
								+ String.valueOf(timer2 % 60) + " NM";
					} else
					{
						stimer = String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60) + " NM";
					}

				}

			}

			extimer2 = timer2;
			map1_2.put("time", stimer);
		}
		if (timestate2 == 2)
		{
			String stimer = settime2 + " UD";

			if (timer2 < 60 && timer2 > 0)
			{
				if (timer2 < 10)
				{
					stimer = "00:0" + String.valueOf(timer2) + " UD";
				} else
				{
					stimer = "00:" + String.valueOf(timer2) + " UD";
				}

			} else if (timer2 >= 60 && timer2 < 60 * 60)
			{
				if (timer2 / 60 < 10)
				{
					if (timer2 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":0"
								+ String.valueOf(timer2 % 60) + " UD";
					} else
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60) + " UD";
					}

				} else
				{
					if (timer2 % 60 < 10)
					{
						stimer = String.valueOf(timer2 / 60) + ":" + "0"
								+ String.valueOf(timer2 % 60) + " UD";
					} else
					{
						stimer = String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60) + " UD";
					}

				}

			} else if (timer2 >= 60 * 60)
			{
				if (timer2 / 3600 < 10)
				{
					if (timer2 % 3600 / 60 < 10)
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer2 / 3600)
									+ ":0" + String.valueOf(timer2 % 3600 / 60)
									+ ":0" + String.valueOf(timer2 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer2 / 3600)
									+ ":0" + String.valueOf(timer2 % 3600 / 60)
									+ ":" + String.valueOf(timer2 % 3600 % 60)
									+ " UD";
						}

					} else
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":0"
									+ String.valueOf(timer2 % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60) + " UD";
						}

					}

				} else
				{
					if (timer2 % 3600 / 60 < 10)
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer2 / 3600) + ":" + "0"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer2 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer2 / 3600) + ":" + "0"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer2 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60) + " UD";
						}

					}

				}

			}

			extimer2 = timer2;
			map1_2.put("time", stimer);
		}
		if (timestate2 == 3)
		{
			String stimer = settime2 + " UD";

			if (timer2 < 60 && timer2 > 0)
			{
				if (timer2 < 10)
				{
					stimer = "00:0" + String.valueOf(timer2);
				} else
				{
					stimer = "00:" + String.valueOf(timer2);
				}

			} else if (timer2 >= 60 && timer2 < 3600)
			{
				if (timer2 / 60 < 10)
				{
					if (timer2 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":0"
								+ String.valueOf(timer2 % 60);
					} else
					{
						stimer = "0" + String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60);
					}

				} else
				{
					if (timer2 % 60 < 10)
					{
						stimer = String.valueOf(timer2 / 60) + ":" + "0"
								+ String.valueOf(timer2 % 60);
					} else
					{
						stimer = String.valueOf(timer2 / 60) + ":"
								+ String.valueOf(timer2 % 60);
					}

				}

			} else if (timer2 >= 3600)
			{
				if (timer2 / 3600 < 10)
				{
					if (timer2 % 3600 / 60 < 10)
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer2 / 3600)
									+ ":0" + String.valueOf(timer2 % 3600 / 60)
									+ ":0" + String.valueOf(timer2 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer2 / 3600)
									+ ":0" + String.valueOf(timer2 % 3600 / 60)
									+ ":" + String.valueOf(timer2 % 3600 % 60);
						}

					} else
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":0"
									+ String.valueOf(timer2 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60);
						}

					}

				} else
				{
					if (timer2 % 3600 / 60 < 10)
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer2 / 3600) + ":" + "0"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer2 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer2 / 3600) + ":" + "0"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60);
						}

					} else
					{
						if (timer2 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer2 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer2 / 3600) + ":"
									+ String.valueOf(timer2 % 3600 / 60) + ":"
									+ String.valueOf(timer2 % 3600 % 60);
						}

					}

				}
			}
			extimer2 = timer2;
			map1_2.put("time", stimer);
		}

		list_2.add(map1_2);

		HashMap<String, String> map2_2 = new HashMap<String, String>();

		map2_2.put("image", String.valueOf(R.drawable.skills1));
		map2_2.put("text", getString(R.string.history));
		map2_2.put("time", null);
		map2_2.put("check", String.valueOf(0));
		list_2.add(map2_2);
		//----------------------
		ArrayList<HashMap<String, String>> list_3 = new ArrayList<HashMap<String, String>>();
		// list_3 for slot 3, from enable3, myOverlay3, timestate3 and timer3.
		HashMap<String, String> map_3 = new HashMap<String, String>();

		map_3.put("text", getString(R.string.silence));
		map_3.put("time", null);
		map_3.put("image", String.valueOf(R.drawable.volume_off));
		if (enable3)
		{
			map_3.put("check", null);
		} else
		{
			map_3.put("check", String.valueOf(R.drawable.volume_off));
		}
		list_3.add(map_3);

		HashMap<String, String> map0_3 = new HashMap<String, String>();
		map0_3.put("image", String.valueOf(R.drawable.blockscheme1));
		map0_3.put("text", getString(R.string.tracker));
		if (myOverlay3 != null)
		{
			map0_3.put("check", String.valueOf(R.drawable.blockscheme1));
		} else
		{
			map0_3.put("check", null);
		}
		map0_3.put("time", null);
		list_3.add(map0_3);

		HashMap<String, String> map1_3 = new HashMap<String, String>();

		map1_3.put("image", String.valueOf(R.drawable.alarm1));
		map1_3.put("text", getString(R.string.timer));
		map1_3.put("check", String.valueOf(0));

		// Slot 3 timer text from timer3.
		if (timestate3 == 1 || timestate3 == 0)
		{
			String stimer = "30:00 NM";

			if (timer3 < 60 && timer3 > 0)
			{
				if (timer3 < 10)
				{
					stimer = "00:0" + String.valueOf(timer3) + " NM";
				} else
				{
					stimer = "00:" + String.valueOf(timer3) + " NM";
				}

			} else if (timer3 >= 60 && timer3 < 3600)
			{
				if (timer3 / 60 < 10)
				{
					if (timer3 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":0"
								+ String.valueOf(timer3 % 60) + " NM";
					} else
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60) + " NM";
					}

				} else
				{
					if (timer3 % 60 < 10)
					{
						stimer = String.valueOf(timer3 / 60) + ":" + "0"
								+ String.valueOf(timer3 % 60) + " NM";
					} else
					{
						stimer = String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60) + " NM";
					}

				}

			}

			extimer3 = timer3;
			map1_3.put("time", stimer);
		}
		if (timestate3 == 2)
		{
			String stimer = settime3 + " UD";

			if (timer3 < 60 && timer3 > 0)
			{
				if (timer3 < 10)
				{
					stimer = "00:0" + String.valueOf(timer3) + " UD";
				} else
				{
					stimer = "00:" + String.valueOf(timer3) + " UD";
				}

			} else if (timer3 >= 60 && timer3 < 60 * 60)
			{
				if (timer3 / 60 < 10)
				{
					if (timer3 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":0"
								+ String.valueOf(timer3 % 60) + " UD";
					} else
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60) + " UD";
					}

				} else
				{
					if (timer3 % 60 < 10)
					{
						stimer = String.valueOf(timer3 / 60) + ":" + "0"
								+ String.valueOf(timer3 % 60) + " UD";
					} else
					{
						stimer = String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60) + " UD";
					}

				}

			} else if (timer3 >= 60 * 60)
			{
				if (timer3 / 3600 < 10)
				{
					if (timer3 % 3600 / 60 < 10)
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer3 / 3600)
									+ ":0" + String.valueOf(timer3 % 3600 / 60)
									+ ":0" + String.valueOf(timer3 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer3 / 3600)
									+ ":0" + String.valueOf(timer3 % 3600 / 60)
									+ ":" + String.valueOf(timer3 % 3600 % 60)
									+ " UD";
						}

					} else
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":0"
									+ String.valueOf(timer3 % 3600 % 60) + " UD";
						} else
						{
							stimer = "0" + String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60) + " UD";
						}

					}

				} else
				{
					if (timer3 % 3600 / 60 < 10)
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer3 / 3600) + ":" + "0"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer3 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer3 / 3600) + ":" + "0"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60) + " UD";
						}

					} else
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer3 % 3600 % 60)
									+ " UD";
						} else
						{
							stimer = String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60) + " UD";
						}

					}

				}

			}

			extimer3 = timer3;
			map1_3.put("time", stimer);
		}
		if (timestate3 == 3)
		{
			String stimer = settime3 + " UD";

			if (timer3 < 60 && timer3 > 0)
			{
				if (timer3 < 10)
				{
					stimer = "00:0" + String.valueOf(timer3);
				} else
				{
					stimer = "00:" + String.valueOf(timer3);
				}

			} else if (timer3 >= 60 && timer3 < 3600)
			{
				if (timer3 / 60 < 10)
				{
					if (timer3 % 60 < 10)
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":0"
								+ String.valueOf(timer3 % 60);
					} else
					{
						stimer = "0" + String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60);
					}

				} else
				{
					if (timer3 % 60 < 10)
					{
						stimer = String.valueOf(timer3 / 60) + ":" + "0"
								+ String.valueOf(timer3 % 60);
					} else
					{
						stimer = String.valueOf(timer3 / 60) + ":"
								+ String.valueOf(timer3 % 60);
					}

				}

			} else if (timer3 >= 3600)
			{
				if (timer3 / 3600 < 10)
				{
					if (timer3 % 3600 / 60 < 10)
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer3 / 3600)
									+ ":0" + String.valueOf(timer3 % 3600 / 60)
									+ ":0" + String.valueOf(timer3 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer3 / 3600)
									+ ":0" + String.valueOf(timer3 % 3600 / 60)
									+ ":" + String.valueOf(timer3 % 3600 % 60);
						}

					} else
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = "0" + String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":0"
									+ String.valueOf(timer3 % 3600 % 60);
						} else
						{
							stimer = "0" + String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60);
						}

					}

				} else
				{
					if (timer3 % 3600 / 60 < 10)
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer3 / 3600) + ":" + "0"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer3 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer3 / 3600) + ":" + "0"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60);
						}

					} else
					{
						if (timer3 % 3600 % 60 < 10)
						{
							stimer = String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ "0" + String.valueOf(timer3 % 3600 % 60);
						} else
						{
							stimer = String.valueOf(timer3 / 3600) + ":"
									+ String.valueOf(timer3 % 3600 / 60) + ":"
									+ String.valueOf(timer3 % 3600 % 60);
						}

					}

				}
			}
			extimer3 = timer3;
			map1_3.put("time", stimer);
		}

		list_3.add(map1_3);

		HashMap<String, String> map2_3 = new HashMap<String, String>();

		map2_3.put("image", String.valueOf(R.drawable.skills1));
		map2_3.put("text", getString(R.string.history));
		map2_3.put("time", null);
		map2_3.put("check", String.valueOf(0));
		list_3.add(map2_3);
		//-----
		View.OnTouchListener onTouchListener = new View.OnTouchListener()
		{

			// Touches that reach the popup's root view close the popup and clear popupWindow, so
			// the next menu click builds a new one.
			public boolean onTouch(View v, MotionEvent event)
			{
				if (popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}

		};
		popWindow_View.setOnTouchListener(onTouchListener);
		// One adapter per slot over its row list; the device headers attach and detach them.
		final MyAdapter mAdapter = new MyAdapter(list,
				popWindow_View.getContext());
		// Popup countdown for slot 0, hidden further down; its ticks only drive the timer row's
		// text.
		final MyChronometer exChronometer = (MyChronometer) popWindow_View
				.findViewById(R.id.exclock);
		if (isTick == true)
		{
			exChronometer.setBase(SystemClock.elapsedRealtime());
			exChronometer.start();

			exChronometer
					.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener()
					{

						@Override
						public void onChronometerTick(
								MyChronometer chronometer)
						{
							// At zero or below the countdown stops and the row keeps its last
							// text.
							if (extimer <= 0)
							{
								exChronometer.stop();
							} else
							{
								// One off per tick, then the same formatting cases as above; 61
								// becomes 60 and shows "01:00".
								extimer = extimer - 1;
								// settime is the text kept when extimer reaches exactly 0, as no
								// case below covers that value.
								String stimer = settime;

								if (extimer < 60 && extimer > 0)
								{
									if (extimer < 10)
									{
										stimer = "00:0" + String.valueOf(extimer);
									} else
									{
										stimer = "00:" + String.valueOf(extimer);
									}

								} else if (extimer >= 60 && extimer < 3600)
								{
									if (extimer / 60 < 10)
									{
										if (extimer % 60 < 10)
										{
											stimer = "0" + String.valueOf(extimer / 60)
													+ ":0"
													+ String.valueOf(extimer % 60);
										} else
										{
											stimer = "0" + String.valueOf(extimer / 60)
													+ ":"
													+ String.valueOf(extimer % 60);
										}

									} else
									{
										if (extimer % 60 < 10)
										{
											stimer = String.valueOf((extimer) / 60)
													+ ":" + "0"
													+ String.valueOf(extimer % 60);
										} else
										{
											stimer = String.valueOf((extimer) / 60)
													+ ":"
													+ String.valueOf(extimer % 60);
										}

									}

								} else if (extimer >= 3600)
								{
									if (extimer / 3600 < 10)
									{
										if (extimer % 3600 / 60 < 10)
										{
											if (extimer % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer / 3600)
														+ ":0"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer / 3600)
														+ ":0"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer % 3600
																% 60);
											}

										} else
										{
											if (extimer % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer / 3600)
														+ ":"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer / 3600)
														+ ":"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer % 3600
																% 60);
											}

										}

									} else
									{
										if (extimer % 3600 / 60 < 10)
										{
											if (extimer % 3600 % 60 < 10)
											{
												stimer = String.valueOf(extimer
														/ 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer % 3600
																% 60);
											} else
											{
												stimer = String.valueOf(extimer
														/ 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer % 3600
																% 60);
											}

										} else
										{
											if (extimer % 3600 % 60 < 10)
											{
												stimer = String.valueOf(extimer
														/ 3600)
														+ ":"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer % 3600
																% 60);
											} else
											{
												stimer = String.valueOf(extimer
														/ 3600)
														+ ":"
														+ String.valueOf(extimer % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer % 3600
																% 60);
											}

										}

									}

								}

								// The suffix follows timestate as in the first text, and the
								// adapter is notified so the row redraws.
								if ((timestate == 1 || timestate == 0))
								{
									list.get(2).put("time", stimer + " NM");
								}
								if (timestate == 2)
								{
									list.get(2).put("time", stimer + " UD");
								}
								if (timestate == 3)
								{
									list.get(2).put("time", stimer);
								}

								mAdapter.notifyDataSetChanged();
							}
						}

					});
		} else
		{
			// Not ticking: the chronometer is stopped and its base reset, and the row keeps the
			// text set when the list was built.
			exChronometer.stop();
			exChronometer.setBase(SystemClock.elapsedRealtime());
		}

		// Slot 1 adapter and countdown, with extimer1 and list_1.
		final MyAdapter mAdapter1 = new MyAdapter(list_1,
				popWindow_View.getContext());
		final MyChronometer exChronometer1 = (MyChronometer) popWindow_View
				.findViewById(R.id.exclock1);
		// The slot 1 countdown runs only while isTick1 is set.
		if (isTick1 == true)
		{
			exChronometer1.setBase(SystemClock.elapsedRealtime());
			exChronometer1.start();

			exChronometer1
					.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener()
					{

						@Override
						public void onChronometerTick(
								MyChronometer chronometer)
						{
							if (extimer1 <= 0)
							{
								exChronometer1.stop();
							} else
							{
								extimer1 = extimer1 - 1;
								String stimer = settime1;

								if (extimer1 < 60 && extimer1 > 0)
								{
									if (extimer1 < 10)
									{
										stimer = "00:0" + String.valueOf(extimer1);
									} else
									{
										stimer = "00:" + String.valueOf(extimer1);
									}

								} else if (extimer1 >= 60 && extimer1 < 3600)
								{
									if (extimer1 / 60 < 10)
									{
										if (extimer1 % 60 < 10)
										{
											stimer = "0" + String.valueOf(extimer1 / 60)
													+ ":0"
													+ String.valueOf(extimer1 % 60);
										} else
										{
											stimer = "0" + String.valueOf(extimer1 / 60)
													+ ":"
													+ String.valueOf(extimer1 % 60);
										}

									} else
									{
										if (extimer1 % 60 < 10)
										{
											stimer = String.valueOf((extimer1) / 60)
													+ ":" + "0"
													+ String.valueOf(extimer1 % 60);
										} else
										{
											stimer = String.valueOf((extimer1) / 60)
													+ ":"
													+ String.valueOf(extimer1 % 60);
										}

									}

								} else if (extimer1 >= 3600)
								{
									if (extimer1 / 3600 < 10)
									{
										if (extimer1 % 3600 / 60 < 10)
										{
											if (extimer1 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer1 / 3600)
														+ ":0"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer1 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer1 / 3600)
														+ ":0"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																% 60);
											}

										} else
										{
											if (extimer1 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer1 / 3600)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer1 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer1 / 3600)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																% 60);
											}

										}

									} else
									{
										if (extimer1 % 3600 / 60 < 10)
										{
											if (extimer1 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer1 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer1 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer1 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																% 60);
											}

										} else
										{
											if (extimer1 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer1 / 3600)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer1 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer1 / 3600)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer1 % 3600
																% 60);
											}

										}

									}

								}

								if ((timestate1 == 1 || timestate1 == 0))
								{
									list_1.get(2).put("time", stimer + " NM");
								}
								if (timestate1 == 2)
								{
									list_1.get(2).put("time", stimer + " UD");
								}
								if (timestate1 == 3)
								{
									list_1.get(2).put("time", stimer);
								}

								mAdapter1.notifyDataSetChanged();
							}
						}

					});
		} else
		{
			exChronometer1.stop();
			exChronometer1.setBase(SystemClock.elapsedRealtime());
		}

		final MyAdapter mAdapter2 = new MyAdapter(list_2,
				popWindow_View.getContext());
		final MyChronometer exChronometer2 = (MyChronometer) popWindow_View
				.findViewById(R.id.exclock2);
		// The slot 2 countdown runs only while isTick2 is set.
		if (isTick2 == true)
		{
			exChronometer2.setBase(SystemClock.elapsedRealtime());
			exChronometer2.start();

			exChronometer2
					.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener()
					{

						@Override
						public void onChronometerTick(
								MyChronometer chronometer)
						{
							if (extimer2 <= 0)
							{
								exChronometer2.stop();
							} else
							{
								extimer2 = extimer2 - 1;
								String stimer = settime2;

								if (extimer2 < 60 && extimer2 > 0)
								{
									if (extimer2 < 10)
									{
										stimer = "00:0" + String.valueOf(extimer2);
									} else
									{
										stimer = "00:" + String.valueOf(extimer2);
									}

								} else if (extimer2 >= 60 && extimer2 < 3600)
								{
									if (extimer2 / 60 < 10)
									{
										if (extimer2 % 60 < 10)
										{
											stimer = "0" + String.valueOf(extimer2 / 60)
													+ ":0"
													+ String.valueOf(extimer2 % 60);
										} else
										{
											stimer = "0" + String.valueOf(extimer2 / 60)
													+ ":"
													+ String.valueOf(extimer2 % 60);
										}

									} else
									{
										if (extimer2 % 60 < 10)
										{
											stimer = String.valueOf((extimer2) / 60)
													+ ":" + "0"
													+ String.valueOf(extimer2 % 60);
										} else
										{
											stimer = String.valueOf((extimer2) / 60)
													+ ":"
													+ String.valueOf(extimer2 % 60);
										}

									}

								} else if (extimer2 >= 3600)
								{
									if (extimer2 / 3600 < 10)
									{
										if (extimer2 % 3600 / 60 < 10)
										{
											if (extimer2 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer2 / 3600)
														+ ":0"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer2 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer2 / 3600)
														+ ":0"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																% 60);
											}

										} else
										{
											if (extimer2 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer2 / 3600)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer2 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer2 / 3600)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																% 60);
											}

										}

									} else
									{
										if (extimer2 % 3600 / 60 < 10)
										{
											if (extimer2 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer2 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer2 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer2 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																% 60);
											}

										} else
										{
											if (extimer2 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer2 / 3600)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer2 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer2 / 3600)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer2 % 3600
																% 60);
											}

										}

									}

								}

								if ((timestate2 == 1 || timestate2 == 0))
								{
									list_2.get(2).put("time", stimer + " NM");
								}
								if (timestate2 == 2)
								{
									list_2.get(2).put("time", stimer + " UD");
								}
								if (timestate2 == 3)
								{
									list_2.get(2).put("time", stimer);
								}

								mAdapter2.notifyDataSetChanged();
							}
						}

					});
		} else
		{
			exChronometer2.stop();
			exChronometer2.setBase(SystemClock.elapsedRealtime());
		}

		final MyAdapter mAdapter3 = new MyAdapter(list_3,
				popWindow_View.getContext());
		final MyChronometer exChronometer3 = (MyChronometer) popWindow_View
				.findViewById(R.id.exclock3);
		// The slot 3 countdown runs only while isTick3 is set.
		if (isTick3 == true)
		{
			exChronometer3.setBase(SystemClock.elapsedRealtime());
			exChronometer3.start();

			exChronometer3
					.setOnChronometerTickListener(new MyChronometer.OnChronometerTickListener()
					{

						@Override
						public void onChronometerTick(
								MyChronometer chronometer)
						{
							if (extimer3 <= 0)
							{
								exChronometer3.stop();
							} else
							{
								extimer3 = extimer3 - 1;
								String stimer = settime3;

								if (extimer3 < 60 && extimer3 > 0)
								{
									if (extimer3 < 10)
									{
										stimer = "00:0" + String.valueOf(extimer3);
									} else
									{
										stimer = "00:" + String.valueOf(extimer3);
									}

								} else if (extimer3 >= 60 && extimer3 < 3600)
								{
									if (extimer3 / 60 < 10)
									{
										if (extimer3 % 60 < 10)
										{
											stimer = "0" + String.valueOf(extimer3 / 60)
													+ ":0"
													+ String.valueOf(extimer3 % 60);
										} else
										{
											stimer = "0" + String.valueOf(extimer3 / 60)
													+ ":"
													+ String.valueOf(extimer3 % 60);
										}

									} else
									{
										if (extimer3 % 60 < 10)
										{
											stimer = String.valueOf((extimer3) / 60)
													+ ":" + "0"
													+ String.valueOf(extimer3 % 60);
										} else
										{
											stimer = String.valueOf((extimer3) / 60)
													+ ":"
													+ String.valueOf(extimer3 % 60);
										}

									}

								} else if (extimer3 >= 3600)
								{
									if (extimer3 / 3600 < 10)
									{
										if (extimer3 % 3600 / 60 < 10)
										{
											if (extimer3 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer3 / 3600)
														+ ":0"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer3 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer3 / 3600)
														+ ":0"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																% 60);
											}

										} else
										{
											if (extimer3 % 3600 % 60 < 10)
											{
												stimer = "0"
														+ String.valueOf(extimer3 / 3600)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":0"
														+ String.valueOf(extimer3 % 3600
																% 60);
											} else
											{
												stimer = "0"
														+ String.valueOf(extimer3 / 3600)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																% 60);
											}

										}

									} else
									{
										if (extimer3 % 3600 / 60 < 10)
										{
											if (extimer3 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer3 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer3 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer3 / 3600)
														+ ":"
														+ "0"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																% 60);
											}

										} else
										{
											if (extimer3 % 3600 % 60 < 10)
											{
												stimer = String
														.valueOf(extimer3 / 3600)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ "0"
														+ String.valueOf(extimer3 % 3600
																% 60);
											} else
											{
												stimer = String
														.valueOf(extimer3 / 3600)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																/ 60)
														+ ":"
														+ String.valueOf(extimer3 % 3600
																% 60);
											}

										}

									}

								}

								if ((timestate3 == 1 || timestate3 == 0))
								{
									list_3.get(2).put("time", stimer + " NM");
								}
								if (timestate3 == 2)
								{
									list_3.get(2).put("time", stimer + " UD");
								}
								if (timestate3 == 3)
								{
									list_3.get(2).put("time", stimer);
								}

								mAdapter3.notifyDataSetChanged();
							}
						}

					});
		} else
		{
			exChronometer3.stop();
			exChronometer3.setBase(SystemClock.elapsedRealtime());
		}

		// Device header views, pictures and names of the four slots, looked up in the popup
		// layout.
		View pop_device1 = popWindow_View.findViewById(R.id.pop_device1);
		View pop_device2 = popWindow_View.findViewById(R.id.pop_device2);
		View pop_device3 = popWindow_View.findViewById(R.id.pop_device3);
		View pop_device4 = popWindow_View.findViewById(R.id.pop_device4);
		ImageView device_picture = (ImageView) popWindow_View
				.findViewById(R.id.device_picture);
		ImageView device_picture1 = (ImageView) popWindow_View
				.findViewById(R.id.device_picture1);
		ImageView device_picture2 = (ImageView) popWindow_View
				.findViewById(R.id.device_picture2);
		ImageView device_picture3 = (ImageView) popWindow_View
				.findViewById(R.id.device_picture3);
		TextView pop_name = (TextView) popWindow_View
				.findViewById(R.id.pop_name);
		TextView pop_name1 = (TextView) popWindow_View
				.findViewById(R.id.pop_name1);
		TextView pop_name2 = (TextView) popWindow_View
				.findViewById(R.id.pop_name2);
		TextView pop_name3 = (TextView) popWindow_View
				.findViewById(R.id.pop_name3);

		// Fixed menu entries below the device rows.
		View pop_binding = popWindow_View.findViewById(R.id.pop_binding);
		View pop_help = popWindow_View.findViewById(R.id.pop_help);
		View pop_about = popWindow_View.findViewById(R.id.pop_about);
		View pop_camera = popWindow_View.findViewById(R.id.pop_camera);
		ImageView pic_alarm = (ImageView) popWindow_View
				.findViewById(R.id.pic_alarm);
		ImageView pic_alarm1 = (ImageView) popWindow_View
				.findViewById(R.id.pic_alarm1);
		ImageView pic_alarm2 = (ImageView) popWindow_View
				.findViewById(R.id.pic_alarm2);
		ImageView pic_alarm3 = (ImageView) popWindow_View
				.findViewById(R.id.pic_alarm3);
		ImageView pic_enable = (ImageView) popWindow_View
				.findViewById(R.id.pic_enable);
		ImageView pic_enable1 = (ImageView) popWindow_View
				.findViewById(R.id.pic_enable1);
		ImageView pic_enable2 = (ImageView) popWindow_View
				.findViewById(R.id.pic_enable2);
		ImageView pic_enable3 = (ImageView) popWindow_View
				.findViewById(R.id.pic_enable3);
		ImageView pic_tracker = (ImageView) popWindow_View
				.findViewById(R.id.pic_tracker);
		ImageView pic_tracker1 = (ImageView) popWindow_View
				.findViewById(R.id.pic_tracker1);
		ImageView pic_tracker2 = (ImageView) popWindow_View
				.findViewById(R.id.pic_tracker2);
		ImageView pic_tracker3 = (ImageView) popWindow_View
				.findViewById(R.id.pic_tracker3);
		TextView phone_name = (TextView) popWindow_View
				.findViewById(R.id.phone_name);

		ImageView pic_battery = (ImageView) popWindow_View
				.findViewById(R.id.pic_battery);
		ImageView pic_battery1 = (ImageView) popWindow_View
				.findViewById(R.id.pic_battery1);
		ImageView pic_battery2 = (ImageView) popWindow_View
				.findViewById(R.id.pic_battery2);
		ImageView pic_battery3 = (ImageView) popWindow_View
				.findViewById(R.id.pic_battery3);

		// All status icons start hidden, then each one shows according to its slot's state.
		pic_alarm.setVisibility(View.INVISIBLE);
		pic_alarm1.setVisibility(View.INVISIBLE);
		pic_alarm2.setVisibility(View.INVISIBLE);
		pic_alarm3.setVisibility(View.INVISIBLE);
		pic_enable.setVisibility(View.INVISIBLE);
		pic_enable1.setVisibility(View.INVISIBLE);
		pic_enable2.setVisibility(View.INVISIBLE);
		pic_enable3.setVisibility(View.INVISIBLE);
		pic_tracker.setVisibility(View.INVISIBLE);
		pic_tracker1.setVisibility(View.INVISIBLE);
		pic_tracker2.setVisibility(View.INVISIBLE);
		pic_tracker3.setVisibility(View.INVISIBLE);

		// The alarm icon shows when the slot's countdown is ticking or a timer is set.
		if (isTick == true || isAlarm == true)
		{
			pic_alarm.setVisibility(View.VISIBLE);
		}
		if (isTick1 == true || isAlarm1 == true)
		{
			pic_alarm1.setVisibility(View.VISIBLE);
		}
		if (isTick2 == true || isAlarm2 == true)
		{
			pic_alarm2.setVisibility(View.VISIBLE);
		}
		if (isTick3 == true || isAlarm3 == true)
		{
			pic_alarm3.setVisibility(View.VISIBLE);
		}

		// The phone row shows the device brand from Build.BRAND.
		phone_name.setText(Build.BRAND);

		// The countdown chronometers are only tick sources and stay hidden.
		exChronometer.setVisibility(View.INVISIBLE);
		exChronometer1.setVisibility(View.INVISIBLE);
		exChronometer2.setVisibility(View.INVISIBLE);
		exChronometer3.setVisibility(View.INVISIBLE);
		// The silence icon shows when the slot is silenced.
		if (enable)
		{
			pic_enable.setVisibility(View.INVISIBLE);
		} else
		{
			pic_enable.setVisibility(View.VISIBLE);
		}
		if (enable1)
		{
			pic_enable1.setVisibility(View.INVISIBLE);
		} else
		{
			pic_enable1.setVisibility(View.VISIBLE);
		}
		if (enable2)
		{
			pic_enable2.setVisibility(View.INVISIBLE);
		} else
		{
			pic_enable2.setVisibility(View.VISIBLE);
		}
		if (enable3)
		{
			pic_enable3.setVisibility(View.INVISIBLE);
		} else
		{
			pic_enable3.setVisibility(View.VISIBLE);
		}

		// The tracker icon shows while the slot's track line is on the map.
		if (myOverlay != null)
		{
			pic_tracker.setVisibility(View.VISIBLE);
		} else
		{
			pic_tracker.setVisibility(View.INVISIBLE);
		}
		if (myOverlay1 != null)
		{
			pic_tracker1.setVisibility(View.VISIBLE);
		} else
		{
			pic_tracker1.setVisibility(View.INVISIBLE);
		}
		if (myOverlay2 != null)
		{
			pic_tracker2.setVisibility(View.VISIBLE);
		} else
		{
			pic_tracker2.setVisibility(View.INVISIBLE);
		}
		if (myOverlay3 != null)
		{
			pic_tracker3.setVisibility(View.VISIBLE);
		} else
		{
			pic_tracker3.setVisibility(View.INVISIBLE);
		}

		// The four row lists; the headers keep at most one of them showing an adapter.
		final ListView pop_list = (ListView) popWindow_View
				.findViewById(R.id.exdevice);
		final ListView pop_list1 = (ListView) popWindow_View
				.findViewById(R.id.exdevice1);
		final ListView pop_list2 = (ListView) popWindow_View
				.findViewById(R.id.exdevice2);
		final ListView pop_list3 = (ListView) popWindow_View
				.findViewById(R.id.exdevice3);
		//每个ListView都有一个OnItemClickListener

		pop_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 toggles silence: the check icon, the enable flag and the status icon
				// change together.
				if (position == 0)
				{
					if (enable)
					{
						list.get(0).put("check",
								String.valueOf(R.drawable.volume_off));
						mAdapter.notifyDataSetChanged();
						enable = false;
						pic_enable.setVisibility(View.VISIBLE);
					} else
					{
						list.get(0).put("check", null);
						mAdapter.notifyDataSetChanged();
						enable = true;
						pic_enable.setVisibility(View.INVISIBLE);
					}
				}
				// Position 1 toggles the track line.
				if (position == 1)
				{
					if (myOverlay == null)
					{
						// Every row of device 0 is used, current and cleared, in query order, so
						// the line runs through all recorded points.
						String sql = "select * from tb_marker where device = 0";
						Cursor c = db.rawQuery(sql, null);
						// This local list hides the popup's row list inside the block, which is
						// why the track row is updated through map0.
						List<LatLng> list = new ArrayList<LatLng>();
						while (c.moveToNext())
						{
							// Stored text coordinates are read back as doubles.
							LatLng p1 = new LatLng(
									Double.valueOf(c.getString(1)),
									Double.valueOf(c.getString(2)));
							list.add(p1);
						}
						// The last known location of the phone, once there is one, is added as the
						// final point, so the line ends where the phone is now. The call to
						// getLastKnownLocation is made twice, once for each coordinate.
						if (mLocClient.getLastKnownLocation() != null)
						{
							tracelat = new LatLng(
									mLocClient.getLastKnownLocation()
											.getLatitude(), mLocClient
											.getLastKnownLocation().getLongitude());
							list.add(tracelat);
						}
						// The cursor is closed after every row and the phone's position have been
						// read.
						c.close();

						// A polyline needs at least two points. With no stored markers there is at most
						// the phone's position, so no overlay is added, myOverlay stays null
						// and the check and icon stay off. map0 is the row list's track row.
						if (list.size() > 1)
						{
							// 构建折线的Option对象
							OverlayOptions ooPolyline = new PolylineOptions()
									.width(10)
									.color(0xAAFF0000)
									.points(list);
							// 在地图上添加折线，用于显示
							myOverlay = mBaiduMap.addOverlay(ooPolyline);
							// The line just added is 10 wide in red with alpha 0xAA, about two
							// thirds opaque; the row is checked and the icon shown.
							map0.put("check",
									String.valueOf(R.drawable.blockscheme1));
							mAdapter.notifyDataSetChanged();
							pic_tracker.setVisibility(View.VISIBLE);
						}
					} else
					{
						// A second tap removes the line and clears the check and the icon.
						myOverlay.remove();
						myOverlay = null;
						list.get(1).put("check", null);
						mAdapter.notifyDataSetChanged();
						pic_tracker.setVisibility(View.INVISIBLE);
					}

				}
				// Position 2 opens the preset list, whose user defined entry opens the custom time
				// dialog built first.
				if (position == 2)
				{
					// Custom time dialog with hour, minute and second fields from setting_time.
					android.app.AlertDialog.Builder ex_builder = new AlertDialog.Builder(
							MapActivity.this);
					ex_builder.setTitle(R.string.setting_timer);
					View ex_view = getLayoutInflater().inflate(
							R.layout.setting_time, null, false);
					final EditText ex_hour = (EditText) ex_view
							.findViewById(R.id.ex_hour);
					final EditText ex_minute = (EditText) ex_view
							.findViewById(R.id.ex_minute);
					final EditText ex_second = (EditText) ex_view
							.findViewById(R.id.ex_second);
					ex_builder.setView(ex_view);
					ex_builder.setNeutralButton(R.string.confirm,
							new android.content.DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
									// An empty or non-numeric minute or second field makes
									// parseInt throw here. Values of 60 or more are refused.
									if (Integer.parseInt(ex_minute.getText()
											.toString()) >= 60)
									{
										Toast.makeText(MapActivity.this,
												R.string.erro_format,
												Toast.LENGTH_LONG).show();
									} else if (Integer.parseInt(ex_second
											.getText().toString()) >= 60)
									{
										Toast.makeText(MapActivity.this,
												R.string.erro_format,
												Toast.LENGTH_LONG).show();
									} else
									{
										// A non-empty hour other than "0" gives H:MM:SS, with a
										// one-digit minute or second padded by a zero: hour 1,
										// minute 5, second 30 give "1:05:30" and timer 3930. An
										// hour of "00" also lands here, being text other than "0".
										if (ex_hour.getText().toString() != null
												&& !ex_hour.getText()
														.toString()
														.equals("")
												&& !ex_hour.getText()
														.toString()
														.equals("0"))
										{
											if (ex_minute.getText().toString()
													.length() < 2
													&& ex_second.getText().length() < 2)
											{
												settime = ex_hour.getText()
														.toString()
														+ ":"
														+ "0"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ "0"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() >= 2
													&& ex_second.getText().length() < 2)
											{
												settime = ex_hour.getText()
														.toString()
														+ ":"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ "0"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() < 2
													&& ex_second.getText().length() >= 2)
											{
												settime = ex_hour.getText()
														.toString()
														+ ":"
														+ "0"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() >= 2
													&& ex_second.getText().length() >= 2)
											{
												settime = ex_hour.getText()
														.toString()
														+ ":"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ ex_second.getText()
																.toString();
											}
											// Total in seconds: hours times 3600, minutes times
											// 60, plus seconds.
											timer = (Integer.parseInt(ex_hour
													.getText().toString())
													* 3600
													+ Integer
															.parseInt(ex_minute
																	.getText()
																	.toString())
													* 60 + Integer
													.parseInt(ex_second
															.getText()
															.toString()));
											lasttimer = timer;//用户自己设定的时间
											list.get(2).put("time",
													settime + " DU");
											timestate = 2;
											mAdapter.notifyDataSetChanged();
											pic_alarm.setVisibility(View.VISIBLE);
											// isAlarm arms the countdown for the next point from
											// this tag.
											isAlarm = true;
										} else
										{
											// With no hour the form is MM:SS, so minute 5 and
											// second 7 give "05:07" and timer 307.
											if (ex_minute.getText().toString()
													.length() < 2
													&& ex_second.getText()
															.toString()
															.length() >= 2)
											{
												settime = "0"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ ex_second.getText()
																.toString();
											}
											if (ex_second.getText().toString()
													.length() < 2
													&& ex_minute.getText()
															.toString()
															.length() >= 2)
											{
												settime = ex_minute.getText()
														.toString()
														+ ":"
														+ "0"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() < 2
													&& ex_second.getText()
															.toString()
															.length() < 2)
											{
												settime = "0"
														+ ex_minute.getText()
																.toString()
														+ ":"
														+ "0"
														+ ex_second.getText()
																.toString();
											}
											if (ex_minute.getText().toString()
													.length() >= 2
													&& ex_second.getText()
															.toString()
															.length() >= 2)
											{
												settime = ex_minute.getText()
														.toString()
														+ ":"
														+ ex_second.getText()
																.toString();
											}
											// Total in seconds without hours.
											timer = (Integer.parseInt(ex_minute
													.getText().toString()) * 60 + Integer
													.parseInt(ex_second
															.getText()
															.toString()));
											lasttimer = timer;
											list.get(2).put("time",
													settime + " DU");
											timestate = 2;
											mAdapter.notifyDataSetChanged();
											pic_alarm.setVisibility(View.VISIBLE);
											isAlarm = true;
										}
									}

								}
							});
					// Cancel closes the custom dialog and changes nothing.
					ex_builder.setNegativeButton(R.string.cannel,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					android.app.AlertDialog.Builder presetBuilder = new AlertDialog.Builder(
							MapActivity.this);
					presetBuilder.setTitle(R.string.setting_timer);
					// Preset list; choices are matched by their text.
					final CharSequence[] items = new CharSequence[] { getString(R.string.normal_mode),
							"15:00", "30:00", "1:00:00",
							"2:00:00", getString(R.string.user_defined),
							getString(R.string.cannel) };
					presetBuilder.setItems(items,
							new android.content.DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
									CharSequence choice = items[which];

									// Normal mode resets to 30:00, which is 1800 seconds, with
									// timestate 1.
									if (choice.equals(getString(R.string.normal_mode)))
									{
										list.get(2).put("time", "30:00 NM");
										settime = "30:00";
										timer = 30 * 60;
										lasttimer = timer;
										timestate = 1;
										mAdapter.notifyDataSetChanged();
										pic_alarm.setVisibility(View.VISIBLE);
										isAlarm = true;
									} else if (choice.equals(getString(R.string.user_defined)))
									{
										// User defined closes the list and shows the custom
										// dialog.
										dialog.dismiss();

										ex_builder.show();
									} else if (choice.equals(getString(R.string.cannel)))
									{
										// Cancel disarms the timer and blanks the row; the timer
										// values stay as they are.
										isAlarm = false;
										pic_alarm.setVisibility(View.INVISIBLE);
										list.get(2).put("time", " ");
										mAdapter.notifyDataSetChanged();
									} else
									{
										// Presets: 15:00 is 900 seconds, 30:00 is 1800, 1:00:00 is
										// 3600 and 2:00:00 is 7200; timestate becomes 3 and
										// settime takes the choice text.
										if (choice.equals("15:00"))
										{
											timer = 15 * 60;
											lasttimer = timer;
										}
										if (choice.equals("30:00"))
										{
											timer = 30 * 60;
											lasttimer = timer;
										}
										if (choice.equals("1:00:00"))
										{
											timer = 60 * 60;
											lasttimer = timer;
										}
										if (choice.equals("2:00:00"))
										{
											timer = 120 * 60;
											lasttimer = timer;
										}
										timestate = 3;
										settime = (String) choice;
										list.get(2).put("time", settime);
										mAdapter.notifyDataSetChanged();
										pic_alarm.setVisibility(View.VISIBLE);
										isAlarm = true;
									}
								}
							});
					// The confirm button's handler is empty, so it only closes the list.
					presetBuilder.setNeutralButton(R.string.confirm,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
								}
							});
					presetBuilder.setNegativeButton(R.string.cannel,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(
										DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					// show returns the dialog, which closes on a touch outside.
					AlertDialog dialog = presetBuilder.show();
					dialog.setCanceledOnTouchOutside(true);

				}
				if (position == 3)
				{
					// History for device 0; the popup is closed first.
					popupWindow.dismiss();
					Intent intent = new Intent(MapActivity.this,
							HistoryActivity.class);
					intent.putExtra("device", 0);
					startActivity(intent);
				}

			}

		});
		// Slot 1 list handler: the same four positions using enable1, myOverlay1, settime1,
		// timer1, lasttimer1 and timestate1.
		pop_list1
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(
							AdapterView<?> parent, View view, int position,
							long id)
					{
						if (position == 0)
						{
							if (enable1)
							{
								list_1.get(0).put("check",
										String.valueOf(R.drawable.volume_off));
								mAdapter1.notifyDataSetChanged();
								enable1 = false;
								pic_enable1.setVisibility(View.VISIBLE);
							} else
							{
								list_1.get(0).put("check", null);
								mAdapter1.notifyDataSetChanged();
								enable1 = true;
								pic_enable1.setVisibility(View.INVISIBLE);
							}
						}
						if (position == 1)
						{
							// Track line from the device 1 rows plus the phone's position.
							if (myOverlay1 == null)
							{
								String sql = "select * from tb_marker where device = 1";
								Cursor c = db.rawQuery(sql, null);
								List<LatLng> list = new ArrayList<LatLng>();
								while (c.moveToNext())
								{
									LatLng p1 = new LatLng(
											Double.valueOf(c.getString(1)),
											Double.valueOf(c.getString(2)));
									list.add(p1);
								}
								if (mLocClient.getLastKnownLocation() != null)
								{
									tracelat = new LatLng(mLocClient
											.getLastKnownLocation().getLatitude(),
											mLocClient.getLastKnownLocation()
													.getLongitude());
									list.add(tracelat);
								}
								c.close();

								if (list.size() > 1)
								{
									// 构建折线的Option对象
									OverlayOptions ooPolyline = new PolylineOptions()
											.width(10).color(0xAAFF0000).points(list);
									// 在地图上添加折线，用于显示
									myOverlay1 = mBaiduMap.addOverlay(ooPolyline);
									list_1.get(1).put("check",
											String.valueOf(R.drawable.blockscheme1));
									mAdapter1.notifyDataSetChanged();
									pic_tracker1.setVisibility(View.VISIBLE);
								}
							} else
							{
								myOverlay1.remove();
								myOverlay1 = null;
								list_1.get(1).put("check", null);
								mAdapter1.notifyDataSetChanged();
								pic_tracker1.setVisibility(View.INVISIBLE);
							}

						}
						if (position == 2)
						{
							android.app.AlertDialog.Builder ex_builder = new AlertDialog.Builder(
									MapActivity.this);
							ex_builder.setTitle(R.string.setting_timer);
							View ex_view = getLayoutInflater().inflate(
									R.layout.setting_time, null, false);
							final EditText ex_hour = (EditText) ex_view
									.findViewById(R.id.ex_hour);
							final EditText ex_minute = (EditText) ex_view
									.findViewById(R.id.ex_minute);
							final EditText ex_second = (EditText) ex_view
									.findViewById(R.id.ex_second);
							ex_builder.setView(ex_view);
							ex_builder
									.setNeutralButton(
											R.string.confirm,
											new android.content.DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													// The same parse checks; a minute or second of 60 or
													// more shows the format toast.
													if (Integer
															.parseInt(ex_minute
																	.getText()
																	.toString()) >= 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else if (Integer
															.parseInt(ex_second
																	.getText()
																	.toString()) >= 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else
													{
														if (ex_hour.getText()
																.toString() != null
																&& !ex_hour
																.getText()
																.toString()
																.equals("")
																&& !ex_hour
																.getText()
																.toString()
																.equals("0"))
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime1 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime1 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime1 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime1 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															// Slot 1 total in seconds.
															timer1 = (Integer
																	.parseInt(ex_hour
																			.getText()
																			.toString())
																	* 3600
																	+ Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString())
																	* 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer1 = timer1;
															list_1.get(2)
																	.put("time",
																			settime1
																					+ " DU");
															timestate1 = 2;
															mAdapter1
																	.notifyDataSetChanged();
															pic_alarm1
																	.setVisibility(View.VISIBLE);
															isAlarm1 = true;
														} else
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime1 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_second
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_minute
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime1 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() < 2)
															{
																settime1 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime1 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer1 = (Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString()) * 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer1 = timer1;
															list_1.get(2)
																	.put("time",
																			settime1
																					+ " DU");
															timestate1 = 2;
															mAdapter1
																	.notifyDataSetChanged();
															pic_alarm1
																	.setVisibility(View.VISIBLE);
															isAlarm1 = true;
														}
													}

												}
											});
							ex_builder
									.setNegativeButton(
											R.string.cannel,
											new DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
												}
											});
							android.app.AlertDialog.Builder presetBuilder = new AlertDialog.Builder(
									MapActivity.this);
							presetBuilder.setTitle(R.string.setting_timer);
							final CharSequence[] items = new CharSequence[] { getString(R.string.normal_mode),
									"15:00", "30:00", "1:00:00",
									"2:00:00", getString(R.string.user_defined),
									getString(R.string.cannel) };
							// Slot 1 presets, with the same values as slot 0.
							presetBuilder.setItems(items,
									new android.content.DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											CharSequence choice = items[which];

											if (choice
													.equals(getString(R.string.normal_mode)))
											{
												list_1.get(2).put("time",
														"30:00 NM");
												settime1 = "30:00";
												timer1 = 30 * 60;
												lasttimer1 = timer1;
												timestate1 = 1;
												mAdapter1.notifyDataSetChanged();
												pic_alarm1
														.setVisibility(View.VISIBLE);
												isAlarm1 = true;
											} else if (choice
													.equals(getString(R.string.user_defined)))
											{
												dialog.dismiss();

												ex_builder.show();
											} else if (choice
													.equals(getString(R.string.cannel)))
											{
												isAlarm1 = false;
												pic_alarm1
														.setVisibility(View.INVISIBLE);
												list_1.get(2).put("time", " ");
												mAdapter1.notifyDataSetChanged();
											} else
											{
												if (choice.equals("15:00"))
												{
													timer1 = 15 * 60;
													lasttimer1 = timer1;
												}
												if (choice.equals("30:00"))
												{
													timer1 = 30 * 60;
													lasttimer1 = timer1;
												}
												if (choice.equals("1:00:00"))
												{
													timer1 = 60 * 60;
													lasttimer1 = timer1;
												}
												if (choice.equals("2:00:00"))
												{
													timer1 = 120 * 60;
													lasttimer1 = timer1;
												}
												timestate1 = 3;
												settime1 = (String) choice;
												list_1.get(2).put("time",
														settime1);
												mAdapter1.notifyDataSetChanged();
												pic_alarm1
														.setVisibility(View.VISIBLE);
												isAlarm1 = true;
											}
										}
									});
							presetBuilder.setNeutralButton(R.string.confirm,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							presetBuilder.setNegativeButton(R.string.cannel,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
							AlertDialog dialog = presetBuilder.show();
							dialog.setCanceledOnTouchOutside(true);
						}
						// History for device 1.
						if (position == 3)
						{
							popupWindow.dismiss();
							Intent intent = new Intent(MapActivity.this,
									HistoryActivity.class);
							intent.putExtra("device", 1);
							startActivity(intent);
						}

					}

				});
		// Slot 2 list handler, the same positions with the slot 2 fields.
		pop_list2
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(
							AdapterView<?> parent, View view, int position,
							long id)
					{
						if (position == 0)
						{
							if (enable2)
							{
								list_2.get(0).put("check",
										String.valueOf(R.drawable.volume_off));
								mAdapter2.notifyDataSetChanged();
								enable2 = false;
								pic_enable2.setVisibility(View.VISIBLE);
							} else
							{
								list_2.get(0).put("check", null);
								mAdapter2.notifyDataSetChanged();
								enable2 = true;
								pic_enable2.setVisibility(View.INVISIBLE);
							}
						}
						if (position == 1)
						{
							// Track line from the device 2 rows.
							if (myOverlay2 == null)
							{
								String sql = "select * from tb_marker where device = 2";
								Cursor c = db.rawQuery(sql, null);
								List<LatLng> list = new ArrayList<LatLng>();
								while (c.moveToNext())
								{
									LatLng p1 = new LatLng(
											Double.valueOf(c.getString(1)),
											Double.valueOf(c.getString(2)));
									list.add(p1);
								}
								if (mLocClient.getLastKnownLocation() != null)
								{
									tracelat = new LatLng(mLocClient
											.getLastKnownLocation().getLatitude(),
											mLocClient.getLastKnownLocation()
													.getLongitude());
									list.add(tracelat);
								}
								c.close();

								if (list.size() > 1)
								{
									// 构建折线的Option对象
									OverlayOptions ooPolyline = new PolylineOptions()
											.width(10).color(0xAAFF0000).points(list);
									// 在地图上添加折线，用于显示
									myOverlay2 = mBaiduMap.addOverlay(ooPolyline);
									list_2.get(1).put("check",
											String.valueOf(R.drawable.blockscheme1));
									mAdapter2.notifyDataSetChanged();
									pic_tracker2.setVisibility(View.VISIBLE);
								}
							} else
							{
								myOverlay2.remove();
								myOverlay2 = null;
								list_2.get(1).put("check", null);
								mAdapter2.notifyDataSetChanged();
								pic_tracker2.setVisibility(View.INVISIBLE);
							}

						}
						// Slot 2 timer dialogs.
						if (position == 2)
						{
							android.app.AlertDialog.Builder ex_builder = new AlertDialog.Builder(
									MapActivity.this);
							ex_builder.setTitle(R.string.setting_timer);
							View ex_view = getLayoutInflater().inflate(
									R.layout.setting_time, null, false);
							final EditText ex_hour = (EditText) ex_view
									.findViewById(R.id.ex_hour);
							final EditText ex_minute = (EditText) ex_view
									.findViewById(R.id.ex_minute);
							final EditText ex_second = (EditText) ex_view
									.findViewById(R.id.ex_second);
							ex_builder.setView(ex_view);
							ex_builder
									.setNeutralButton(
											R.string.confirm,
											new android.content.DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													if (Integer
															.parseInt(ex_minute
																	.getText()
																	.toString()) >= 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else if (Integer
															.parseInt(ex_second
																	.getText()
																	.toString()) >= 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else
													{
														if (ex_hour.getText()
																.toString() != null
																&& !ex_hour
																.getText()
																.toString()
																.equals("")
																&& !ex_hour
																.getText()
																.toString()
																.equals("0"))
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime2 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime2 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime2 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime2 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer2 = (Integer
																	.parseInt(ex_hour
																			.getText()
																			.toString())
																	* 3600
																	+ Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString())
																	* 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer2 = timer2;
															list_2.get(2)
																	.put("time",
																			settime2
																					+ " DU");
															timestate2 = 2;
															mAdapter2
																	.notifyDataSetChanged();
															pic_alarm2
																	.setVisibility(View.VISIBLE);
															isAlarm2 = true;
														} else
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime2 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_second
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_minute
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime2 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() < 2)
															{
																settime2 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime2 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer2 = (Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString()) * 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer2 = timer2;
															list_2.get(2)
																	.put("time",
																			settime2
																					+ " DU");
															timestate2 = 2;
															mAdapter2
																	.notifyDataSetChanged();
															pic_alarm2
																	.setVisibility(View.VISIBLE);
															isAlarm2 = true;
														}
													}

												}
											});
							ex_builder
									.setNegativeButton(
											R.string.cannel,
											new DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
												}
											});
							android.app.AlertDialog.Builder presetBuilder = new AlertDialog.Builder(
									MapActivity.this);
							presetBuilder.setTitle(R.string.setting_timer);
							final CharSequence[] items = new CharSequence[] { getString(R.string.normal_mode),
									"15:00", "30:00", "1:00:00",
									"2:00:00", getString(R.string.user_defined),
									getString(R.string.cannel) };
							presetBuilder.setItems(items,
									new android.content.DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											CharSequence choice = items[which];

											if (choice
													.equals(getString(R.string.normal_mode)))
											{
												list_2.get(2).put("time",
														"30:00 NM");
												settime2 = "30:00";
												timer2 = 30 * 60;
												lasttimer2 = timer2;
												timestate2 = 1;
												mAdapter2.notifyDataSetChanged();
												pic_alarm2
														.setVisibility(View.VISIBLE);
												isAlarm2 = true;
											} else if (choice
													.equals(getString(R.string.user_defined)))
											{
												dialog.dismiss();

												ex_builder.show();
											} else if (choice
													.equals(getString(R.string.cannel)))
											{
												isAlarm2 = false;
												pic_alarm2
														.setVisibility(View.INVISIBLE);
												list_2.get(2).put("time", " ");
												mAdapter2.notifyDataSetChanged();
											} else
											{
												if (choice.equals("15:00"))
												{
													timer2 = 15 * 60;
													lasttimer2 = timer2;
												}
												if (choice.equals("30:00"))
												{
													timer2 = 30 * 60;
													lasttimer2 = timer2;
												}
												if (choice.equals("1:00:00"))
												{
													timer2 = 60 * 60;
													lasttimer2 = timer2;
												}
												if (choice.equals("2:00:00"))
												{
													timer2 = 120 * 60;
													lasttimer2 = timer2;
												}
												timestate2 = 3;
												settime2 = (String) choice;
												list_2.get(2).put("time",
														settime2);
												mAdapter2.notifyDataSetChanged();
												pic_alarm2
														.setVisibility(View.VISIBLE);
												isAlarm2 = true;
											}
										}
									});
							presetBuilder.setNeutralButton(R.string.confirm,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							presetBuilder.setNegativeButton(R.string.cannel,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
							AlertDialog dialog = presetBuilder.show();
							dialog.setCanceledOnTouchOutside(true);

						}
						// History for device 2.
						if (position == 3)
						{
							popupWindow.dismiss();
							Intent intent = new Intent(MapActivity.this,
									HistoryActivity.class);
							intent.putExtra("device", 2);
							startActivity(intent);
						}

					}

				});
		// Slot 3 list handler, the same positions with the slot 3 fields.
		pop_list3
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(
							AdapterView<?> parent, View view, int position,
							long id)
					{
						if (position == 0)
						{
							if (enable3)
							{
								list_3.get(0).put("check",
										String.valueOf(R.drawable.volume_off));
								mAdapter3.notifyDataSetChanged();
								enable3 = false;
								pic_enable3.setVisibility(View.VISIBLE);
							} else
							{
								list_3.get(0).put("check", null);
								mAdapter3.notifyDataSetChanged();
								enable3 = true;
								pic_enable3.setVisibility(View.INVISIBLE);
							}
						}
						if (position == 1)
						{
							// Track line from the device 3 rows.
							if (myOverlay3 == null)
							{
								String sql = "select * from tb_marker where device = 3";
								Cursor c = db.rawQuery(sql, null);
								List<LatLng> list = new ArrayList<LatLng>();
								while (c.moveToNext())
								{
									LatLng p1 = new LatLng(
											Double.valueOf(c.getString(1)),
											Double.valueOf(c.getString(2)));
									list.add(p1);
								}
								if (mLocClient.getLastKnownLocation() != null)
								{
									tracelat = new LatLng(mLocClient
											.getLastKnownLocation().getLatitude(),
											mLocClient.getLastKnownLocation()
													.getLongitude());
									list.add(tracelat);
								}
								c.close();

								if (list.size() > 1)
								{
									// 构建折线的Option对象
									OverlayOptions ooPolyline = new PolylineOptions()
											.width(10).color(0xAAFF0000).points(list);
									// 在地图上添加折线，用于显示
									myOverlay3 = mBaiduMap.addOverlay(ooPolyline);
									list_3.get(1).put("check",
											String.valueOf(R.drawable.blockscheme1));
									mAdapter3.notifyDataSetChanged();
									pic_tracker3.setVisibility(View.VISIBLE);
								}
							} else
							{
								myOverlay3.remove();
								myOverlay3 = null;
								list_3.get(1).put("check", null);
								mAdapter3.notifyDataSetChanged();
								pic_tracker3.setVisibility(View.INVISIBLE);
							}

						}
						// Slot 3 timer dialogs.
						if (position == 2)
						{
							android.app.AlertDialog.Builder ex_builder = new AlertDialog.Builder(
									MapActivity.this);
							ex_builder.setTitle(R.string.setting_timer);
							View ex_view = getLayoutInflater().inflate(
									R.layout.setting_time, null, false);
							final EditText ex_hour = (EditText) ex_view
									.findViewById(R.id.ex_hour);
							final EditText ex_minute = (EditText) ex_view
									.findViewById(R.id.ex_minute);
							final EditText ex_second = (EditText) ex_view
									.findViewById(R.id.ex_second);
							ex_builder.setView(ex_view);
							ex_builder
									.setNeutralButton(
											R.string.confirm,
											new android.content.DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													if (Integer
															.parseInt(ex_minute
																	.getText()
																	.toString()) >= 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else if (Integer
															.parseInt(ex_second
																	.getText()
																	.toString()) >= 60)
													{
														Toast.makeText(
																MapActivity.this,
																R.string.erro_format,
																Toast.LENGTH_LONG)
																.show();
													} else
													{
														if (ex_hour.getText()
																.toString() != null
																&& !ex_hour
																.getText()
																.toString()
																.equals("")
																&& !ex_hour
																.getText()
																.toString()
																.equals("0"))
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime3 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() < 2)
															{
																settime3 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime3 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.length() >= 2)
															{
																settime3 = ex_hour
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer3 = (Integer
																	.parseInt(ex_hour
																			.getText()
																			.toString())
																	* 3600
																	+ Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString())
																	* 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer3 = timer3;
															list_3.get(2)
																	.put("time",
																			settime3
																					+ " DU");
															timestate3 = 2;
															mAdapter3
																	.notifyDataSetChanged();
															pic_alarm3
																	.setVisibility(View.VISIBLE);
															isAlarm3 = true;
														} else
														{
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime3 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_second
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_minute
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime3 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() < 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() < 2)
															{
																settime3 = "0"
																		+ ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ "0"
																		+ ex_second
																		.getText()
																		.toString();
															}
															if (ex_minute
																	.getText()
																	.toString()
																	.length() >= 2
																	&& ex_second
																	.getText()
																	.toString()
																	.length() >= 2)
															{
																settime3 = ex_minute
																		.getText()
																		.toString()
																		+ ":"
																		+ ex_second
																		.getText()
																		.toString();
															}
															timer3 = (Integer
																	.parseInt(ex_minute
																			.getText()
																			.toString()) * 60 + Integer
																	.parseInt(ex_second
																			.getText()
																			.toString()));
															lasttimer3 = timer3;
															list_3.get(2)
																	.put("time",
																			settime3
																					+ " DU");
															timestate3 = 2;
															mAdapter3
																	.notifyDataSetChanged();
															pic_alarm3
																	.setVisibility(View.VISIBLE);
															isAlarm3 = true;
														}
													}

												}
											});
							ex_builder
									.setNegativeButton(
											R.string.cannel,
											new DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(
														DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
												}
											});
							android.app.AlertDialog.Builder presetBuilder = new AlertDialog.Builder(
									MapActivity.this);
							presetBuilder.setTitle(R.string.setting_timer);
							final CharSequence[] items = new CharSequence[] { getString(R.string.normal_mode),
									"15:00", "30:00", "1:00:00",
									"2:00:00", getString(R.string.user_defined),
									getString(R.string.cannel) };
							presetBuilder.setItems(items,
									new android.content.DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											CharSequence choice = items[which];

											if (choice
													.equals(getString(R.string.normal_mode)))
											{
												list_3.get(2).put("time",
														"30:00 NM");
												settime3 = "30:00";
												timer3 = 30 * 60;
												lasttimer3 = timer3;
												timestate3 = 1;
												mAdapter3.notifyDataSetChanged();
												pic_alarm3
														.setVisibility(View.VISIBLE);
												isAlarm3 = true;
											} else if (choice
													.equals(getString(R.string.user_defined)))
											{
												dialog.dismiss();

												ex_builder.show();
											} else if (choice
													.equals(getString(R.string.cannel)))
											{
												isAlarm3 = false;
												pic_alarm3
														.setVisibility(View.INVISIBLE);
												list_3.get(2).put("time", " ");
												mAdapter3.notifyDataSetChanged();
											} else
											{
												if (choice.equals("15:00"))
												{
													timer3 = 15 * 60;
													lasttimer3 = timer3;
												}
												if (choice.equals("30:00"))
												{
													timer3 = 30 * 60;
													lasttimer3 = timer3;
												}
												if (choice.equals("1:00:00"))
												{
													timer3 = 60 * 60;
													lasttimer3 = timer3;
												}
												if (choice.equals("2:00:00"))
												{
													timer3 = 120 * 60;
													lasttimer3 = timer3;
												}
												timestate3 = 3;
												settime3 = (String) choice;
												list_3.get(2).put("time",
														settime3);
												mAdapter3.notifyDataSetChanged();
												pic_alarm3
														.setVisibility(View.VISIBLE);
												isAlarm3 = true;
											}
										}
									});
							presetBuilder.setNeutralButton(R.string.confirm,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
										}
									});
							presetBuilder.setNegativeButton(R.string.cannel,
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
							AlertDialog dialog = presetBuilder.show();
							dialog.setCanceledOnTouchOutside(true);
						}
						// History for device 3.
						if (position == 3)
						{
							popupWindow.dismiss();
							Intent intent = new Intent(MapActivity.this,
									HistoryActivity.class);
							intent.putExtra("device", 3);
							startActivity(intent);
						}

					}

				});

		// The header and binding views are made clickable before their listeners are set.
		pop_binding.setClickable(true);
		pop_device1.setClickable(true);
		pop_device2.setClickable(true);
		pop_device3.setClickable(true);
		pop_device4.setClickable(true);

		// Picture and name of each bound device: column 5 is read as an image blob and column 3 as
		// the name; a missing row or a null value leaves the layout's default.
		byte[] photo = null;
		String name = null;
		String sql = "select * from tb_device where state=1 and device=?";
		String[] arg = new String[] { String.valueOf(0) };
		Cursor c = db.rawQuery(sql, arg);
		if (c.moveToNext() == true)
		{
			photo = c.getBlob(5);
			name = c.getString(3);
		}
		c.close();
		if (photo != null)
		{
			// createFromStream decodes the stored bytes into a drawable; the second argument is
			// only a source name.
			ByteArrayInputStream bais = new ByteArrayInputStream(photo);
			device_picture.setImageDrawable(Drawable.createFromStream(bais,
					"device_picture"));
		}
		if (name != null)
		{
			pop_name.setText(name);
		}

		// Slot 1 picture and name.
		byte[] photo1 = null;
		String name1 = null;
		String[] arg1 = new String[] { String.valueOf(1) };
		Cursor c1 = db.rawQuery(sql, arg1);
		if (c1.moveToNext() == true)
		{
			photo1 = c1.getBlob(5);
			name1 = c1.getString(3);
		}
		c1.close();
		if (photo1 != null)
		{
			ByteArrayInputStream bais1 = new ByteArrayInputStream(photo1);
			device_picture1.setImageDrawable(Drawable.createFromStream(bais1,
					"device_picture"));
		}
		if (name1 != null)
		{
			pop_name1.setText(name1);
		}

		// Slot 2 picture and name.
		byte[] photo2 = null;
		String name2 = null;
		String[] arg2 = new String[] { String.valueOf(2) };
		Cursor c2 = db.rawQuery(sql, arg2);
		if (c2.moveToNext() == true)
		{
			photo2 = c2.getBlob(5);
			name2 = c2.getString(3);
		}
		c2.close();
		if (photo2 != null)
		{
			ByteArrayInputStream bais2 = new ByteArrayInputStream(photo2);
			device_picture2.setImageDrawable(Drawable.createFromStream(bais2,
					"device_picture"));
		}
		if (name2 != null)
		{
			pop_name2.setText(name2);
		}

		// Slot 3 picture and name.
		byte[] photo3 = null;
		String name3 = null;
		String[] arg3 = new String[] { String.valueOf(3) };
		Cursor c3 = db.rawQuery(sql, arg3);
		if (c3.moveToNext() == true)
		{
			photo3 = c3.getBlob(5);
			name3 = c3.getString(3);
		}
		c3.close();
		if (photo3 != null)
		{
			ByteArrayInputStream bais3 = new ByteArrayInputStream(photo3);
			device_picture3.setImageDrawable(Drawable.createFromStream(bais3,
					"device_picture"));
		}
		if (name3 != null)
		{
			pop_name3.setText(name3);
		}

		pop_device1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Accordion: a list with no child views counts as closed, so its adapter is set
				// and the other three are cleared; a second tap on an open header clears its own
				// adapter.
				if (pop_list.getChildCount() == 0)
				{
					pop_list.setAdapter(mAdapter);
					pop_list1.setAdapter(null);
					pop_list2.setAdapter(null);
					pop_list3.setAdapter(null);
				} else
				{
					pop_list.setAdapter(null);
				}

			}

		});
		// Header press feedback swaps between the jbshape and jbshape1 backgrounds.
		pop_device1.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_device1.setBackgroundResource(R.drawable.jbshape);
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_device1.setBackgroundResource(R.drawable.jbshape1);
				}
				return false;
			}

		});
		// The slot 1 header toggles pop_list1.
		pop_device2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (pop_list1.getChildCount() == 0)
				{
					pop_list1.setAdapter(mAdapter1);
					pop_list.setAdapter(null);
					pop_list2.setAdapter(null);
					pop_list3.setAdapter(null);
				} else
				{
					pop_list1.setAdapter(null);
				}

			}

		});
		pop_device2.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_device2.setBackgroundResource(R.drawable.jbshape);
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_device2.setBackgroundResource(R.drawable.jbshape1);
				}
				return false;
			}

		});
		// The slot 2 header toggles pop_list2.
		pop_device3.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (pop_list2.getChildCount() == 0)
				{
					pop_list2.setAdapter(mAdapter2);
					pop_list.setAdapter(null);
					pop_list1.setAdapter(null);
					pop_list3.setAdapter(null);
				} else
				{
					pop_list2.setAdapter(null);
				}

			}

		});
		pop_device3.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_device3.setBackgroundResource(R.drawable.jbshape);
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_device3.setBackgroundResource(R.drawable.jbshape1);
				}
				return false;
			}

		});
		// The slot 3 header toggles pop_list3.
		pop_device4.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (pop_list3.getChildCount() == 0)
				{
					pop_list3.setAdapter(mAdapter3);
					pop_list.setAdapter(null);
					pop_list1.setAdapter(null);
					pop_list2.setAdapter(null);
				} else
				{
					pop_list3.setAdapter(null);
				}

			}

		});
		pop_device4.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_device4.setBackgroundResource(R.drawable.jbshape);
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_device4.setBackgroundResource(R.drawable.jbshape1);
				}
				return false;
			}

		});

		// Binding closes the popup and opens SettingActivity; onResume reads the bound addresses
		// again on return.
		pop_binding.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popupWindow.dismiss();
				Intent intent = new Intent(MapActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}

		});
		pop_binding.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_binding.setBackgroundColor(Color.parseColor("#A63E0D"));
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_binding.setBackgroundColor(Color.parseColor("#F1A448"));
				}
				return false;
			}

		});
		// Help only shows a coming soon toast.
		pop_help.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Toast.makeText(MapActivity.this, R.string.coming_soon,
						Toast.LENGTH_LONG).show();
			}

		});

		pop_help.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_help.setBackgroundColor(Color.parseColor("#A63E0D"));
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_help.setBackgroundColor(Color.parseColor("#F5A74A"));
				}
				return false;
			}

		});
		// Camera shows the same toast, for a shorter time.
		pop_camera.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Toast.makeText(MapActivity.this, R.string.coming_soon,
						Toast.LENGTH_SHORT).show();
			}

		});

		pop_camera.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_camera.setBackgroundColor(Color.parseColor("#A63E0D"));
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_camera.setBackgroundColor(Color.parseColor("#F5A74A"));
				}
				return false;
			}

		});
		// About opens AboutActivity without closing the popup.
		pop_about.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MapActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}

		});

		pop_about.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					pop_about.setBackgroundColor(Color.parseColor("#A63E0D"));
				}
				if (action == MotionEvent.ACTION_UP)
				{
					pop_about.setBackgroundColor(Color.parseColor("#F5A74A"));
				}
				return false;
			}

		});

		// Battery icon from the level: 75 to 100 full, 50 to 74 two thirds, 25 to 49 one third,
		// anything else empty; "60" shows two thirds and "120" empty, since it fits no range.
		if (mBattery != null)
		{
			if (Integer.parseInt(mBattery) <= 100
					&& Integer.parseInt(mBattery) >= 75)
			{
				pic_battery.setImageResource(R.drawable.battery_full);
			} else if (Integer.parseInt(mBattery) < 75
					&& Integer.parseInt(mBattery) >= 50)
			{
				pic_battery.setImageResource(R.drawable.battery_2_3);
			} else if (Integer.parseInt(mBattery) < 50
					&& Integer.parseInt(mBattery) >= 25)
			{
				pic_battery.setImageResource(R.drawable.battery_1_3);
			} else
			{
				pic_battery.setImageResource(R.drawable.battery_empty);
			}

		} else if (mConnected == true)
		{
			// No level yet but connected: slot 0 shows one third.
			pic_battery.setImageResource(R.drawable.battery_1_3);
		}
		// Slot 1 battery icon, with the same ranges.
		if (mBattery1 != null)
		{
			if (Integer.parseInt(mBattery1) <= 100
					&& Integer.parseInt(mBattery1) >= 75)
			{
				pic_battery1.setImageResource(R.drawable.battery_full);
			} else if (Integer.parseInt(mBattery1) < 75
					&& Integer.parseInt(mBattery1) >= 50)
			{
				pic_battery1.setImageResource(R.drawable.battery_2_3);
			} else if (Integer.parseInt(mBattery1) < 50
					&& Integer.parseInt(mBattery1) >= 25)
			{
				pic_battery1.setImageResource(R.drawable.battery_1_3);
			} else
			{
				pic_battery1.setImageResource(R.drawable.battery_empty);
			}

		} else if (mConnected1 == true)
		{
			// No level but connected: slot 1 shows full.
			pic_battery1.setImageResource(R.drawable.battery_full);
		}
		// Slot 2 battery icon, with the same ranges.
		if (mBattery2 != null)
		{
			if (Integer.parseInt(mBattery2) <= 100
					&& Integer.parseInt(mBattery2) >= 75)
			{
				pic_battery2.setImageResource(R.drawable.battery_full);
			} else if (Integer.parseInt(mBattery2) < 75
					&& Integer.parseInt(mBattery2) >= 50)
			{
				pic_battery2.setImageResource(R.drawable.battery_2_3);
			} else if (Integer.parseInt(mBattery2) < 50
					&& Integer.parseInt(mBattery2) >= 25)
			{
				pic_battery2.setImageResource(R.drawable.battery_1_3);
			} else
			{
				pic_battery2.setImageResource(R.drawable.battery_empty);
			}

		} else if (mConnected2 == true)
		{
			// No level but connected: slot 2 shows one third.
			pic_battery2.setImageResource(R.drawable.battery_1_3);
		}
		// Slot 3 battery icon, with the same ranges.
		if (mBattery3 != null)
		{
			if (Integer.parseInt(mBattery3) <= 100
					&& Integer.parseInt(mBattery3) >= 75)
			{
				pic_battery3.setImageResource(R.drawable.battery_full);
			} else if (Integer.parseInt(mBattery3) < 75
					&& Integer.parseInt(mBattery3) >= 50)
			{
				pic_battery3.setImageResource(R.drawable.battery_2_3);
			} else if (Integer.parseInt(mBattery3) < 50
					&& Integer.parseInt(mBattery3) >= 25)
			{
				pic_battery3.setImageResource(R.drawable.battery_1_3);
			} else
			{
				pic_battery3.setImageResource(R.drawable.battery_empty);
			}

		} else if (mConnected3 == true)
		{
			// No level but connected: slot 3 shows two thirds.
			pic_battery3.setImageResource(R.drawable.battery_2_3);
		}
	}

	// 已显示则关闭，否则创建并显示
	private void getPopupWindow() {

		// A showing popupWindow is closed and set to null, so the caller does not show it again.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			return;
		} else {
			// Otherwise a new popup is built, and the caller shows it.
			initPopuptWindow();
		}
	}

	/**
	 * Sixteen actions, four per tag, each matched by the receiver's string comparisons.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// 设备1的广播
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE");
		// 设备2的广播
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED_1");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED_1");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED_1");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE_1");
		// 设备3的广播
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED_2");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED_2");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED_2");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE_2");
		// 设备4的广播
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_CONNECTED_3");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_DISCONNECTED_3");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_GATT_SERVICES_DISCOVERED_3");
		intentFilter
				.addAction("com.quavevan.baidumap_demo.ACTION_DATA_AVAILABLE_3");
		return intentFilter;
	}

	// 将设备列表数据绑定到ListView
	class MyAdapter extends BaseAdapter {

		/**
		 * Context kept from the constructor; the inflater is built from it.
		 */
		private Context context;
		/**
		 * The slot's row list, shared with the popup code that edits rows and calls
		 * notifyDataSetChanged.
		 */
		private ArrayList<HashMap<String, String>> list;
		private LayoutInflater inflater = null;

		public MyAdapter(ArrayList<HashMap<String, String>> list, Context context) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View holder pattern: a new row is inflated and its four views stored in the tag,
			// while a reused row takes them back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listtiem_exdevice, null);
				holder.ex_image = (ImageView) convertView
						.findViewById(R.id.ex_image);
				holder.ex_check = (ImageView) convertView
						.findViewById(R.id.ex_check);
				holder.ex_text = (TextView) convertView
						.findViewById(R.id.ex_text);
				holder.ex_time = (TextView) convertView
						.findViewById(R.id.ex_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// image and check hold drawable ids as decimal strings, which are parsed back to ints.
			holder.ex_image.setImageResource(Integer.parseInt(list.get(position)
					.get("image").toString()));
			holder.ex_text.setText(list.get(position).get("text"));
			// A null check shows nothing, and "0" also ends as resource 0, which clears the image.
			if (list.get(position).get("check") != null) {
				holder.ex_check.setImageResource(Integer.parseInt(list
						.get(position).get("check").toString()));
			} else {
				holder.ex_check.setImageResource(0);

			}
			
			// A null time shows an empty text.
			if (list.get(position).get("time") != null) {
				holder.ex_time.setText(list.get(position).get("time"));

			} else {
				holder.ex_time.setText("");
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's four views, so getView looks them up once per inflated row.
	 */
	final class ViewHolder {
		ImageView ex_image;
		ImageView ex_check;
		TextView ex_text;
		TextView ex_time;
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Each location reading builds map data with the current heading and the reading's
			// radius as accuracy.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mXDirection).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// Saved for the orientation callback, which rebuilds the data on each heading change.
			mCurrentAccracy = location.getRadius();
			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			// Data and mode are pushed to the map on every reading.
			mBaiduMap.setMyLocationData(locData);
			MyLocationConfigeration config = new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker);
			mBaiduMap.setMyLocationConfigeration(config);
			// 首次定位时将地图移到当前位置
			if (isFirstLoc) {

				// isFirstLoc is cleared, so only the first reading moves the map to the phone.
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				// The move to the first position is animated.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}

		}

		/**
		 * POI results are ignored.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
