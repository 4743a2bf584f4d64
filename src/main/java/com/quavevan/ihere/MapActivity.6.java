package com.quavevan.ihere;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import java.util.UUID;

public class MapActivity extends Activity {

    Context context;

    TextView title;
    ImageButton state;
    ImageButton state2;
    View buttons;
    View buttons2;
    View buttonsp;
    View buttonss;
    ImageButton point;
    ImageButton nomarl1;
    ImageButton compass;
    ImageButton follow;
    ImageButton search;
    ImageButton setting;
    ImageButton globe;
    MyChronometer mChronometer;
    MyChronometer mChronometer1;
    MyChronometer mChronometer2;
    MyChronometer mChronometer3;
    ImageButton poplist;

    //Marker Text1 Text2 Text3 Text4
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;

    //声明数据库工具类对象
    private DBHelper dbHelper;
    //声明数据库对象
    private SQLiteDatabase db;

    MapView mMapView;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    BitmapDescriptor mCurrentMarker;
    private MyLocationConfigeration.LocationMode mCurrentMode;
    private MyOrientationListener myOrientationListener;
    int mXDirection;
    protected float mCurrentAccracy;
    protected double mCurrentLantitude;

    Overlay pointOverlay;
    Overlay pointOverlay0;
    Overlay pointOverlay1;
    Overlay pointOverlay2;
    Overlay pointOverlay3;

    //二维码点位地址
    private LatLng lat;
    private double mCurrentLongitude;
    //扫描点地址
    private String paddress;
    private LatLng lat0;
    //扫描点地址
    private String paddress0;
    private LatLng lat1;
    //扫描点地址
    private String paddress1;
    private LatLng lat2;
    //扫描点地址
    private String paddress2;
    private LatLng lat3;
    //扫描点地址
    private String paddress3;
    //语音播放提示
    private SoundPool sp;
    //连接啊提示音
    private int music;
    private int music0;
    private int music1;
    //定义震动
    private Vibrator vibrator;

    //连接设备数量
    TextView connectSum;
    private BluetoothLeService mBluetoothLeService;
    private BluetoothAdapter mBluetoothAdapter;
    private String mDeviceAddress;
    private String remDeviceAddress;
    private String mDeviceAddress1;
    private String remDeviceAddress1;
    private String mDeviceAddress2;
    private String remDeviceAddress2;
    private String mDeviceAddress3;
    private String remDeviceAddress3;
    private boolean mConnected = false;
    private boolean mConnected1 = false;
    private boolean mConnected2 = false;
    private boolean mConnected3 = false;

    private View.OnClickListener clicklist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPopupWindow();
            popupWindow.showAsDropDown(v);
        }
    };

    private View.OnClickListener clickstate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPopupWindowR();
            popupWindowR.showAsDropDown(v);
        }
    };

    private View.OnClickListener clickstate2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPopupWindowR();
            popupWindowR.showAsDropDown(v);
        }
    };

    /**
     * Turns on notifications for the C device's search characteristic. First it enables them
     * locally, then it writes ENABLE_NOTIFICATION_VALUE to the client configuration descriptor so
     * the remote device sends them. If the service is not bound, nothing happens.
     */
    private void listenersearch2() {
        if(mBluetoothLeService!=null){
            BluetoothGattCharacteristic characteristic2;
            characteristic2 = mBluetoothLeService.getGattCharacteristic2();
            mBluetoothLeService.setCharacteristicNotification2(characteristic2, true);
            // getDescriptor returns null if the characteristic lacks the client configuration
            // descriptor, and setValue on the next line would then throw.
            BluetoothGattDescriptor descriptor = characteristic2.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothLeService.writeDescriptor2(descriptor);
            System.out.println("开启C搜索监听");
        }
    }

    /**
     * Same as listenersearch2, but for the D device's characteristic and GATT channel 3.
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
     * Reads the A device's battery characteristic. This only happens when the service is bound, an
     * address is loaded and the device is marked connected; otherwise the call does nothing. The
     * result arrives asynchronously through the service.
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
     * The B device version of readbattery, guarded by mDeviceAddress1 and mConnected1.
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
     * The C device version of readbattery, guarded by mDeviceAddress2 and mConnected2.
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
     * The D device version of readbattery, guarded by mDeviceAddress3 and mConnected3.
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
     * Writes the fixed two-byte command 0xd6 0x55 to the A device's command characteristic. Unlike
     * the readers, this has no null check, so mBluetoothLeService must already be bound.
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
     * Sends the same two-byte command to the B device over GATT channel 1.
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
     * Sends the same two-byte command to the C device over GATT channel 2.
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
     * Sends the same two-byte command to the D device over GATT channel 3.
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // The base context is kept here for later use outside the activity's own methods.
        context = getBaseContext();

        // define button control
        title = (TextView)findViewById(R.id.title);
        state = (ImageButton)findViewById(R.id.state);
        state2 = (ImageButton)findViewById(R.id.state2);
        buttons = (View)findViewById(R.id.buttons);
        buttons2 = (View)findViewById(R.id.buttons2);
        buttonsp=findViewById(R.id.buttonsp);
        buttonss=findViewById(R.id.buttonss);
        point = (ImageButton)findViewById(R.id.button2);
        nomarl1 = (ImageButton) findViewById(R.id.nomarl1);
        compass = (ImageButton)findViewById(R.id.compass);
        follow = (ImageButton)findViewById(R.id.follow);
        search = (ImageButton)findViewById(R.id.button3);
        setting = (ImageButton)findViewById(R.id.button4);
        globe = (ImageButton)findViewById(R.id.button4s);
        // All four timers start hidden and are each given their own tick listener, one for each
        // device A to D.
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
        poplist = (ImageButton)findViewById(R.id.poplist);

        //Markera Text1 Text2 Text3 Text4
        text1 = (TextView)findViewById(R.id.text1);
        text2 = (TextView)findViewById(R.id.text2);
        text3 = (TextView)findViewById(R.id.text3);
        text4 = (TextView)findViewById(R.id.text4);
        // Connect num
        connectSum = (TextView)findViewById(R.id.connectsum);
        // Alpha 0 hides a button's background image while leaving the button clickable. nomarl1 is
        // kept partly visible at 150 out of 255.
        point.getBackground().setAlpha(0);
        search.getBackground().setAlpha(0);
        state.getBackground().setAlpha(0);
        state2.getBackground().setAlpha(0);
        nomarl1.getBackground().setAlpha(150);
        compass.getBackground().setAlpha(0);
        follow.getBackground().setAlpha(0);
        setting.getBackground().setAlpha(0);
        globe.getBackground().setAlpha(0);
        globe.setVisibility(View.INVISIBLE);
        state.setVisibility(View.INVISIBLE);
        state2.setVisibility(View.VISIBLE);

        //设置地图相关
        mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
        initOritationListener();
        // The button groups and the single buttons inside them share the same click and touch
        // handlers, so tapping either one has the same effect.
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
        compass.setOnTouchListener(touchbuttons);
        follow.setOnTouchListener(touchbuttons);
        setting.setOnTouchListener(touchbuttons2);
        globe.setOnTouchListener(touchbuttons2);
        point.setOnTouchListener(touchpoint);
        search.setOnTouchListener(touchsearch);
        poplist.setOnTouchListener(touchpoplist);
        state.setOnClickListener(clickstate);
        state2.setOnClickListener(clickstate2);

        mMapView = (MapView)findViewById(R.id.bmapView);
        // Walks the map view's direct children to find the built-in zoom control so it can be
        // hidden further down.
        int childCount = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        // These options are built but never passed to the map, so the compass is actually turned
        // off through UiSettings below.
        BaiduMapOptions mBaiduMapOptions = new BaiduMapOptions();
        mBaiduMapOptions.compassEnabled(false);
        mBaiduMap = mMapView.getMap();
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
        // zoom stays null if the map view has no ZoomControls child, so this call then throws; the
        // search loop above is the only place it is set.
        zoom.setVisibility(View.GONE);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        // Location is requested in bd09ll coordinates, the same system the stored marker
        // coordinates are placed on, and is updated every 1000 ms with GPS on.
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

        // Zoom level 18 is the initial map scale, set before any markers are added.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(18.0f);
        //设置地图显示初始层级
        mBaiduMap.setMapStatus(mapStatusUpdate);

        String sql0 = "select * from tb_marker where state = 1 and device = 0";
        Cursor c0 = db.rawQuery(sql0, null);
        // Only the first matching row is used; if several rows have state 1 for the same device,
        // the rest are ignored. Columns 1 and 2 hold latitude and longitude as text, and column 3
        // holds the address.
        if (c0.moveToNext()) {
            // Double.valueOf throws NumberFormatException if a stored coordinate is not numeric,
            // and it throws NullPointerException if the column is null.
            LatLng latlng = new LatLng((Double.valueOf(c0.getString(1))), Double.valueOf(c0.getString(2)));
            //初始化MarkerOptions，用于生成Marker
            OverlayOptions ooDot = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)).title("0");
                //在地图上添加Marker，并显示
            pointOverlay0 = mBaiduMap.addOverlay(ooDot);
            lat0 = latlng;
            paddress0 = c0.getString(3);
        }
        c0.close();

        // Device 5 is the scanned QR point. It fills pointOverlay, lat and paddress, which have no
        // numeric suffix, unlike devices 0 to 3.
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
        music = sp.load(this, R.raw.marker, 1);
        music0=sp.load(this, R.raw.remind, 1);
        music1=sp.load(this, R.raw.alarm, 1);

        //初始化A连接地址
        String Sql1 = "select * from tb_device where state=1 and device = 0";
        Cursor c1 = db.rawQuery(Sql1, null);
        // Column 2 of tb_device holds the device address. The rem copy keeps the address as it was
        // loaded, so mDeviceAddress can change later while the original stays available.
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

        // finish() does not end onCreate, so the Bluetooth setup below still runs after the toast
        // on devices without BLE.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null when the device has no Bluetooth adapter; the null check below
        // handles that case.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startDiscovery();
        }
        System.out.println("获取蓝牙适配器,开始扫描");

        // On a null adapter, finish() is requested and the service is not bound, so
        // mBluetoothLeService and vibrator stay null.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }else{
            //绑定后台连接服务
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            // Binding is asynchronous. mBluetoothLeService is only set later through
            // mServiceConnection, so the check right after this still sees null.
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            if (mBluetoothLeService == null){
                System.out.println("mBluetoothLeService == null");
            }
            //震动
            vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        }
    }

    /**
     * Each time the heading changes, the blue location dot is redrawn. It uses the latest stored
     * accuracy and position together with the new direction, so until the first location fix
     * arrives, the dot sits at position 0,0.
     */
    private void initOritationListener() {
        myOrientationListener = new MyOrientationListener(getApplicationContext());
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

            @Override
            public void onOrientationChanged(float x) {
                // The heading is cut down to whole degrees before it is passed to the map.
                mXDirection = (int) x;
                MyLocationData locData = new MyLocationData.Builder().accuracy(mCurrentAccracy).direction(mXDirection).latitude(mCurrentLantitude).longitude(mCurrentLongitude).build();
                mBaiduMap.setMyLocationData(locData);
                // The configuration is rebuilt on every sensor event so that changes to
                // mCurrentMode or mCurrentMarker take effect on the next heading update.
                MyLocationConfigeration config = new MyLocationConfigeration(mCurrentMode, true, mCurrentMarker);
                mBaiduMap.setMyLocationConfigeration(config);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The map view needs its pause callback passed on so it can stop rendering while the
        // activity is hidden.
        mMapView.onPause();
        super.onPause();
    }

}
