package com.quavevan.ihere;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.Overlay;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MapActivity extends Activity {
	private static final int REQUEST_ENABLE_BT = 1;
	protected static final String TAG = MapActivity.class.getSimpleName();
	private SoundPool sp;
	private Vibrator vibrator;
	private BluetoothAdapter mBluetoothAdapter;
	Context context;
	private int music;
	private int music0;
	private int music1;
	TextView text1, text2, text3, text4, location,title;
	Button clear,share;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	private String mDeviceAddress;
	private String mDeviceAddress1;
	private String mDeviceAddress2;
	private String mDeviceAddress3;
	TextView connectSum;
	int mPresentPlayId1;
	int mPresentPlayId0;
	int mPresentPlayIds;
	ImageButton poplist, nomarl1, globe, point, state, state2, follow, compass, search,setting;
	View buttons,buttons2,buttonsp,buttonss,pop;
	MyChronometer mChronometer, mChronometer1, mChronometer2, mChronometer3;
	//记录点内容以数据库方式添加
	private DBHelper  dbHelper;
	private SQLiteDatabase db;
	private BluetoothLeService mBluetoothLeService;
	Overlay myOverlay,pointOverlay, myOverlay1,pointOverlay1, myOverlay2, pointOverlay2, myOverlay3, pointOverlay3,pointOverlay0;
	int mXDirection;
	private LatLng lat,lat0,lat1,lat2,lat3,tracelat;
	private double mCurrentLongitude;
	protected double mCurrentLantitude;
	private String remDeviceAddress;
	private String remDeviceAddress1;
	private String remDeviceAddress2;
	private String remDeviceAddress3;
	private String mBattery;
	private String mBattery1;
	private String mBattery2;
	private String mBattery3;

	MapView mMapView;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyOrientationListener myOrientationListener;
	private PopupWindow popupWindow,popupWindowR;
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfigeration.LocationMode mCurrentMode;
	private ReverseGeoCodeOption mReverseGeoCodeOption;
	private MarkerOptions mMarkerOptions;
	private GeoCoder mGeoCoder = null;
	private String paddress,paddress0,paddress1,paddress2,paddress3;
	private ShareUrlSearch mShareUrlSearch = null;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	private LocationShareURLOption mLocationShareURLOption;
	boolean isAlarm = false;// 是否报警
	boolean isAlarm1 = false;// 是否报警
	boolean isAlarm2 = false;// 是否报警
	boolean isAlarm3 = false;// 是否报警
	/**
	 * Starts true; the alarm flags above start false, so no device is in an alarm state at launch.
	 */
	boolean enable = true;// 是否真的报警。在振动标记里
	boolean enable1 = true;// 是否真的报警。在振动标记里
	boolean enable2 = true;// 是否真的报警。在振动标记里
	boolean enable3 = true;// 是否真的报警。在振动标记里
	int mapState = 0;// 指南针，跟随，普通，罗盘四种状态
	int mapState2 = 0;// 地图衛星和3D
	boolean isTick = false;// 是否在走
	boolean isTick1 = false;// 是否在走
	boolean isTick2 = false;// 是否在走
	boolean isTick3 = false;// 是否在走
	/**
	 * The text "30:00" matches the default timers below: 30 * 60 = 1800, the same span written as
	 * minutes and seconds.
	 */
	String settime = "30:00";// 设置时间初值
	String settime1 = "30:00";// 设置时间初值
	String settime2 = "30:00";// 设置时间初值
	String settime3 = "30:00";// 设置时间初值
	int timestate = 0;
	int timestate1 = 0;
	int timestate2 = 0;
	int timestate3 = 0;
	protected float mCurrentAccracy;
	/**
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

	/**
	 * Starts true so that the first location fix can be told apart from later ones.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	// 连接标志
	private boolean mConnected = false;
	private boolean mConnected1 = false;
	private boolean mConnected2 = false;
	private boolean mConnected3 = false;
	/**
	 * Starts true for each device while the connected flags start false.
	 */
	private boolean mydisconnect = true;
	private boolean mydisconnect1 = true;
	private boolean mydisconnect2 = true;
	private boolean mydisconnect3 = true;

	/**
	 * 位置分享
	 */
	private OnGetShareUrlResultListener mOnGetShareUrlResultListener=
			new OnGetShareUrlResultListener() {
			@Override
			public void onGetPoiDetailShareUrlResult(ShareUrlResult arg0) {
			}
		 
		 @Override
			public void onGetLocationShareUrlResult(ShareUrlResult result) {
				
				// Sends the shared link as plain text through a chooser. If paddress has not been
				// set yet, string concatenation puts the word null before the link.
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
				
				// Uses paddress0, which only the device 0 geocode listener sets; before that, the
				// text holds null.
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
				
				// Uses paddress1, which only the device 1 geocode listener sets; before that, the
				// text holds null.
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
				
				// Uses paddress2, which only the device 2 geocode listener sets; before that, the
				// text holds null.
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
				
				// Uses paddress3, which only the device 3 geocode listener sets; before that, the
				// text holds null.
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
	// A null result or any error code leaves the address and the table unchanged.
	if (result != null) {
	if (result.error == SearchResult.ERRORNO.NO_ERROR){				
	paddress=result.getAddress() ;
	// The device value 5 tags markers recorded by this listener, apart from the four devices 0 to
	// 3 handled by the other listeners.
	String sqlps = "select * from tb_marker where device = 5";
	Cursor cursor5=db.rawQuery(sqlps, null);
	// Both branches insert the same kind of row; this branch first clears the current flag on
	// every row with state 1, whatever its device, so the new row becomes the one current marker.
	if(cursor5.moveToNext()){					
	// This update is not filtered by device, so a new marker for device 5 also clears the current
	// flag held by markers of devices 0 to 3.
	db.execSQL("update tb_marker set state=0 where state=1");
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
	// The stored coordinates come from the location client's last known fix, not from the geocode
	// result, so they may differ from the point that was geocoded.
	Object[] args2 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress,format.format(new Date()),1,5};
	db.execSQL(sql1,args2);

	} else {
		String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
		Object[] args3 = {String.valueOf(mLocClient.getLastKnownLocation().getLatitude()),String.valueOf(mLocClient.getLastKnownLocation().getLongitude()),paddress,format.format(new Date()).toString(),1,5};
		db.execSQL(sql1,args3);

	}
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

	         paddress0=result.getAddress() ;

			String sql = "select * from tb_marker where device = 0";
			Cursor cursor=db.rawQuery(sql, null);
			// If device 0 already has a marker, the current flag is cleared from all rows before
			// the new row is inserted; on a first marker nothing is cleared.
			if(cursor.moveToNext()){					
			// Not limited to device 0: any row with state 1 loses its current flag.
			db.execSQL("update tb_marker set state=0 where state=1");
			String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
			// Latitude and longitude are stored as text taken from the last known fix, with state
			// 1 marking the new row as current.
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
	paddress1=result.getAddress() ;
	String sql = "select * from tb_marker where device = 1";
	Cursor cursor=db.rawQuery(sql, null);
	// Same pattern for device 1: an existing marker triggers the global reset of state before the
	// insert.
	if(cursor.moveToNext()){					
	db.execSQL("update tb_marker set state=0 where state=1");
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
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

	paddress2=result.getAddress() ;
	String sql = "select * from tb_marker where device = 2";
	Cursor cursor=db.rawQuery(sql, null);
	// Same pattern for device 2: an existing marker triggers the global reset of state before the
	// insert.
	if(cursor.moveToNext()){					
	db.execSQL("update tb_marker set state=0 where state=1");
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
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
	paddress3=result.getAddress() ;
	String sql = "select * from tb_marker where device = 3";
	Cursor cursor=db.rawQuery(sql, null);
	// Same pattern for device 3: an existing marker triggers the global reset of state before the
	// insert.
	if(cursor.moveToNext()){					
	db.execSQL("update tb_marker set state=0 where state=1");
	String sql1 = "insert into tb_marker (latitude,longitude,address,time,state,device) values(?,?,?,?,?,?)";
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
}
