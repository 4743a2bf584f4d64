package com.quavevan.ihere;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.HashMap;

public class MapActivity extends Activity {
	MapView mMapView = null;
	BaiduMap mBaiduMap;
    Context context;
    TextView location;

	// 是否首次定位
	boolean isFirstLoc = true;
	private MyLocationConfigeration.LocationMode mCurrentMode;
	int mXDirection;
	// 地图当前经度
	private double mCurrentLongitude;
	// 地图当前纬度
	protected double mCurrentLantitude;
	// 地图当前精度
	protected float mCurrentAccracy;

	BitmapDescriptor mCurrentMarker;
	
	private PopupWindow popupWindow;

	// 已显示则关闭，否则创建并显示
	private void getPopupWindow() {

		// A non-null popupWindow counts as already shown, so this call toggles it closed instead
		// of opening a second one.
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	/**
	 * One filter covers four devices, each with the same four GATT actions; the first device has
	 * no suffix and the others use _1 to _3, so adding a device means adding all four actions with
	 * the next suffix.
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

		private Context context;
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
			// The position doubles as the id, so ids are not stable if the list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row inflates its views once and caches them in a ViewHolder
			// tag, and a reused row reads the holder back.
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
			// The "image" value must be a resource id written as a decimal string; a missing or
			// non-numeric value throws here.
			holder.ex_image.setImageResource(Integer.parseInt(list.get(position)
					.get("image").toString()));
			holder.ex_text.setText(list.get(position).get("text"));
			// Every optional field is reset when absent, so a recycled row never keeps the check
			// icon or time from its previous item.
			if (list.get(position).get("check") != null) {
				holder.ex_check.setImageResource(Integer.parseInt(list
						.get(position).get("check").toString()));
			} else {
				// Resource id 0 clears the image.
				holder.ex_check.setImageResource(0);

			}
			
			if (list.get(position).get("time") != null) {
				holder.ex_time.setText(list.get(position).get("time"));

			} else {
				holder.ex_time.setText("");
			}
			return convertView;
		}

	}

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
			// Builds the "my location" dot from each fix: the radius is the accuracy circle and
			// the direction is the last value stored in mXDirection, which this listener never
			// updates.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(mXDirection).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// The raw fix is also kept in fields so other code can read the last known position
			// after this callback returns.
			mCurrentAccracy = location.getRadius();
			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			mBaiduMap.setMyLocationData(locData);
			MyLocationConfigeration config = new MyLocationConfigeration(
					mCurrentMode, true, mCurrentMarker);
			mBaiduMap.setMyLocationConfigeration(config);
			// 首次定位时将地图移到当前位置
			if (isFirstLoc) {

				// Cleared before animating so that a second fix arriving quickly cannot trigger
				// another recenter.
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

}
