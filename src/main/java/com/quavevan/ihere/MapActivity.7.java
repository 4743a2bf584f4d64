package com.quavevan.ihere;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

public class MapActivity extends Activity {

	private PopupWindow popupWindowR;

	MapView mMapView;
	BaiduMap mBaiduMap;

	private String mDeviceAddress;
	private String mDeviceAddress1;
	private String mDeviceAddress2;
	private String mDeviceAddress3;

	private SQLiteDatabase db;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * 用于管理蓝牙连接的BluetoothLeService类
	 */
    private BluetoothLeService mBluetoothLeService;

    private String remDeviceAddress;
	private String remDeviceAddress1;
	private String remDeviceAddress2;
	private String remDeviceAddress3;

    @Override
	protected void onResume() {
    	mMapView.onResume();
		super.onResume();
		
		// 请求打开 Bluetooth
		if(!mBluetoothAdapter.isEnabled()){
			if (!mBluetoothAdapter.isEnabled()) {
			    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    startActivityForResult(enableBtIntent, 1);
			}
		}
		
		// Each of the four blocks maps device number 0 to 3 onto its own address field and
		// disconnect method. Slot 0 uses disconnect, and slots 1 to 3 use disconnect1 to
		// disconnect3; keep these pairs aligned when editing.
		String Sql1 = "select * from tb_device where state=1 and device = 0";
		Cursor c1 = db.rawQuery(Sql1,null);
		// Only the first row with state=1 for device 0 is used. Column index 2 is read as the
		// address, so the column order of tb_device must not change.
		if (c1.moveToNext()) { 
			mDeviceAddress = c1.getString(2);
			// If the service is not bound yet, the address is still stored in mDeviceAddress for
			// the popup buttons, but remDeviceAddress keeps its old value.
			if (mBluetoothLeService != null) {
				mBluetoothLeService.initialize();
				remDeviceAddress =mDeviceAddress;
			} else {
				System.out.println("mBluetoothLeService返回时为空");
			}
		} else if(mBluetoothLeService != null){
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
			mBluetoothLeService.disconnect3();
		}
		c4.close();
	   
       // This runs on every resume and is paired with the single unregisterReceiver in onDestroy.
       registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter()); 
       
       // 刷新连接设备个数
       refreshConnectSum();
       
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // 用户拒绝打开蓝牙时关闭界面
        if(requestCode == 1 && resultCode == Activity.RESULT_CANCELED){
        	finish();
        }  
        else {  
            super.onActivityResult(requestCode, resultCode, data);  
        }  
    }

    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	if (keyCode==KeyEvent.KEYCODE_BACK){
			AlertDialog isExit = new AlertDialog.Builder(this).create();
			isExit.setTitle(R.string.system_remind);
			isExit.setMessage(getString(R.string.Try_to_check_Home_when_you_want_exit));
			isExit.show();
    	}
		// Returning false lets the system still handle Back after the reminder dialog is shown.
		return false;
    }
    
	@Override
	protected void onDestroy() {
		// 当activity被销毁的时候，保存地图缩放级别到数据库
		super.onDestroy();

		// The zoom is truncated to an int before saving, so a level of 15.7 is stored as 15. Read
		// it here, before the map view is destroyed below.
		int a=(int) mBaiduMap.getMapStatus().zoom;
		String sql="select * from tb_zoom";
    	Cursor c=db.rawQuery(sql, null);
    	// tb_zoom holds at most one row. Update it if a row exists, otherwise insert it with _id
    	// 1, so repeated exits never add rows.
    	if(c.moveToNext()){
    		String sql1="update tb_zoom set zoom=?";
			Object[] args={a};
			db.execSQL(sql1,args);
    	}
    	else{
    		String sql2="insert into tb_zoom (_id,zoom) values(?,?)";
    		Object[] args={1,a};
    		db.execSQL(sql2,args);
    	}
    	c.close();

		mBaiduMap.setMyLocationEnabled(false);	
		mMapView.onDestroy();
		mMapView = null;

		// The receiver and service are released only here, so a path that finishes before onResume
		// reaches registration would reach this call without a matching registration.
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);
		db.close();//释放数据库连接，节省内存
	}

	/**
	 * 初始化地图右边的Popwindow，重写onTouch事件，实现空白处的点击消失。
	 */
	protected void initRightPopupWindow(){
		View popWindow_View = getLayoutInflater().inflate(R.layout.rightpopupwindow,null,false);
		//创建PopWindow实例，宽度和高度随内容而定
		popupWindowR = new PopupWindow(popWindow_View, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		//设置动画效果
		popupWindowR.setAnimationStyle(R.style.AnimationFadeR);

		OnTouchListener onTouchListener=new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch anywhere on the popup's root view dismisses it and clears the field. The
				// next call to getPopupWindowR then builds a fresh popup.
				if (popupWindowR != null && popupWindowR.isShowing()) {
					popupWindowR.dismiss();
					popupWindowR = null;
				}
				// Returning false lets the touch continue to child views, so button clicks still
				// fire.
				return false;
			}
		};
		popWindow_View.setOnTouchListener(onTouchListener);
		final Button right_a=(Button) popWindow_View.findViewById(R.id.right_device_a);
		final Button right_b=(Button) popWindow_View.findViewById(R.id.right_device_b);
		final Button right_c=(Button) popWindow_View.findViewById(R.id.right_device_c);
		final Button right_d=(Button) popWindow_View.findViewById(R.id.right_device_d);
		final Button right_all=(Button) popWindow_View.findViewById(R.id.right_device_all);
		// Column index 3 gives the label for each button. When the row is missing or the label is
		// null, the button keeps its layout text.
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
		right_a.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This uses whatever address onResume last loaded for slot 0. It relies on
				// mBluetoothLeService being set by the time a button is pressed.
				mBluetoothLeService.connect(mDeviceAddress);
				Toast.makeText(MapActivity.this, R.string.connect_to_device_a, Toast.LENGTH_SHORT).show();
			}
		});
		right_a.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// The darker colour shows while the button is pressed and is restored on
					// ACTION_UP. Returning false keeps the click listener working.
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

		right_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Connects all four slots in order 0 to 3, each with its own stored address.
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
	 * This acts as a toggle: if a popup exists it is dismissed, otherwise a new one is built. This
	 * method never shows the popup and never sets popupWindowR to null, so after dismissing it,
	 * the next call dismisses again instead of rebuilding.
	 */
	private void getPopupWindowR() {
		if (popupWindowR!=null) {
			popupWindowR.dismiss();
		}
		else {
			initRightPopupWindow();
		}
	}
}
