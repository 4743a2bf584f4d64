/*
 * Shows the phone's last recorded location in a header and lists the user's stored location points
 * for bound BLE devices, with a row per device showing its name, icon, address and how long ago
 * the point was taken. onResume reloads the points from LocationDao, pulls out the phone's own
 * entry marked "LOC_MARKER", and builds boundDevices in step with devices so both lists can be
 * read by the same position. A GATT broadcast receiver, registered in onCreate and removed in
 * onDestroy, updates each device's connect state and asks the adapter to redraw. Tapping a row
 * opens MainActivity for that device's MAC address and closes this screen.
 */
package com.ns.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnolin.customview.GlideCircleTransormCover;
import com.welnolin.customview.listview.SwipeMenu;
import com.welnolin.customview.listview.SwipeMenuCreator;
import com.welnolin.customview.listview.SwipeMenuItem;
import com.welnolin.customview.listview.SwipeMenuListView;
import com.quavevan.ihere.MainActivity;
import com.quavevan.ihere.R;
import com.ns.ble.BluetoothLeService;
import com.talreza.dao.BleDeviceDao;
import com.talreza.dao.LocationDao;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.DisplayUtil;
import com.talreza.generalutil.Logger;
import com.talreza.model.BleDevice;
import com.talreza.model.TrackPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description: 当前位置
 */
public class CurrentLocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reads devices and boundDevices on every call, so those lists must be replaced or changed
     * only before notifyDataSetChanged runs.
     */
    private DeviceListAdapter adapter = new DeviceListAdapter();

    private ImageView addButton;
    private TextView timeView;
    private TextView addressView;
    private SwipeMenuListView deviceListView;

    private LocationDao locationStore;
    private BleDeviceDao deviceManager;
    /**
     * Location points shown as rows; after onResume it holds only points whose MAC matched an
     * active cached device.
     */
    private List<TrackPoint> devices;
    /**
     * Device for each row, kept at the same index as its point in devices; getView reads both
     * lists with one position.
     */
    private List<BleDevice> boundDevices;
    /**
     * Only assigned when a "LOC_MARKER" entry is found and never cleared, so a point from an
     * earlier resume stays in use if a later query lacks the marker.
     */
    private TrackPoint phonePoint;

    //广播接收者，用于接收连接成功、断开、数据接收等广播
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a MAC address, or with one the device cache does not know, are
            // logged and dropped before the action is looked at.
            final String macAddress = intent.getStringExtra("extra_address");
            if (TextUtils.isEmpty(macAddress)) {
                Logger.error("警告！！！===========广播接收到的设备地址为空============");
                return;
            }
            // The new connect state is written on the object this cache lookup returns;
            // refreshList then redraws rows from whatever boundDevices holds.
            BleDevice bleDevice = deviceManager.getFromCache(macAddress);
            if (bleDevice == null) {
                Logger.error("警告！！！===========广播接收到的设备地址错误============");
                return;
            }

            final String action = intent.getAction();
            // Only the four connection actions below change a device's state, so only they set
            // needRefresh; read, write, RSSI, timeout and any other action leave the list alone.
            boolean needRefresh = true;
            // Connect state codes used by this screen: 0 disconnected, 1 connecting, 2 connected,
            // 3 services discovered; bindView treats only 3 as with the phone.
            if ("com.ns.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
                bleDevice.setConnectState(1);

            } else if ("com.ns.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                bleDevice.setConnectState(2);

            } else if ("com.ns.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                bleDevice.setConnectState(0);

            } else if ("com.ns.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                bleDevice.setConnectState(3);

            } else if ("com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_READ".equals(action)) {
                needRefresh = false;

            } else if ("com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_WRITE".equals(action)) {
                needRefresh = false;

            } else if ("com.ns.bluetooth.le.ACTION_GATT_DESCRIPTOR_READ".equals(action)) {
                needRefresh = false;

            } else if ("com.ns.bluetooth.le.ACTION_GATT_DESCRIPTOR_WRITE".equals(action)) {
                needRefresh = false;

            } else if ("com.ns.bluetooth.le.ACTION_GATT_RSSI_READ".equals(action)) {
                needRefresh = false;

            } else if ("com.ns.bluetooth.le.ACTION_GATT_CONN_TIMEOUT".equals(action)) {
                needRefresh = false;

            } else {
                // ACTION_GATT_NO_DATA_INTERACTION 及其他广播
                needRefresh = false;
            }

            //需要刷新列表项
            if (needRefresh) {
                // The broadcast may reach here off the main thread, which refreshList handles.
                refreshList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化用户界面
        setContentView(R.layout.activity_current_location);
        //注册广播接收者
        registerReceiver(gattReceiver, BluetoothLeService.createGattFilter());

        //初始化字段
        initFields();
        //初始化视图
        initViews();
        //初始化监听
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate, so the receiver stays active while the
        // activity is paused or stopped.
        super.onDestroy();
        //注销广播接收者
        unregisterReceiver(gattReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads all points for the logged-in user on every resume; a null result becomes an
        // empty list so the adapter never sees null.
        devices = locationStore.queryByUser(user.id);
        if (devices == null) {
            devices = new ArrayList<>();
        }
        Logger.error("当前定位设备个数 = " + devices.size());
        boundDevices.clear();
        // i only counts len passes, while count is the read index: removing an element shifts the
        // next one into devices[count], so count advances only when a point is kept. Example with
        // [marker, A, X] where X has no active device: pass 1 removes the marker, pass 2 keeps A
        // (count=1), pass 3 removes X, leaving devices=[A] and boundDevices=[device A].
        for (int i = 0, len = devices.size(), count = 0; i < len; i++) {
            final TrackPoint trackPoint = devices.get(count);
            if ("LOC_MARKER".equals(trackPoint.getDeviceMac())) {
                //当前位置
                phonePoint = trackPoint;
                // Millisecond difference divided by 1000 and 60 gives whole minutes; unlike the
                // row times this value is not raised to at least 1.
                timeView.setText(formatTimeAgo((int) (((new Date()).getTime() - trackPoint.getDateTime()) / 1000 / 60)));
                addressView.setText(trackPoint.getAddress());
                // The phone's own point is shown only in the header, so it is taken out of the
                // rows.
                devices.remove(trackPoint);
                Logger.error("===========1==============");
                continue;
            }
            Logger.error("===========2============");
            // Points whose MAC has no active cached device are removed so every remaining row has
            // a matching device.
            BleDevice bleDevice = deviceManager.getActiveFromCache(trackPoint.getDeviceMac());
            if (bleDevice == null) {
                Logger.error("=========未绑定=======");
                devices.remove(trackPoint);
                continue;
            }
            Logger.error("=========绑定=======");
            // boundDevices is cleared above while devices is replaced, so the two lists share
            // positions after every resume.
            boundDevices.add(bleDevice);
            count++;
        }
        // Redraws the list from the rebuilt devices and boundDevices.
        refreshList();
    }

    /**
     * 初始化字段
     */
    private void initFields() {
        // Both DAOs are singletons; the receiver and onResume depend on these being set before
        // they run.
        deviceManager = BleDeviceDao.getInstance();
        locationStore = LocationDao.getInstance();
        devices = new ArrayList<TrackPoint>();
        boundDevices = new ArrayList<BleDevice>();
    }

    /**
     * 刷新设备列表
     */
    private void refreshList() {
        // Adapter changes must reach the list on the UI thread, so calls from other threads are
        // posted with runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            adapter.notifyDataSetChanged();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 初始化用户界面
     */
    private void initViews() {

        deviceListView = (SwipeMenuListView) findViewById(R.id.device_list_swipe);
        deviceListView.setAdapter(adapter);
        timeView = (TextView) findViewById(R.id.activity_current_location_tv_time);
        addressView = (TextView) findViewById(R.id.activity_current_location_tv_address);
        addButton = (ImageView) findViewById(R.id.activity_current_location_img_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here means returning from the device list starts a new instance
                // instead of resuming this one.
                startActivity(new Intent(CurrentLocationActivity.this, DeviceListActivity.class));
                finish();
            }
        });
    }

    // 初始化监听
    private void initListeners() {
        //设置侧滑菜单
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Builds a single red item with a recycle-bin icon; menu item index 0 in the click
                // listener refers to it.
                SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                //设置背景色
                item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                //宽度
                item.setWidth(DisplayUtil.dpToPx(0));
                //图标
                item.setIcon(R.drawable.ic_recycle_bin);
                //设置边距
                item.setPadding(16, 16, 16, 16);
                menu.addMenuItem(item);
            }
        };
        // 设置删除菜单
        deviceListView.setMenuCreator(menuCreator);

        // 侧滑删除监听
        deviceListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position indexes devices; for menu item 0 the list is only redrawn and
                // nothing is removed.
                TrackPoint device = devices.get(position);
                if (device != null) {
                    switch (index) {
                        case 0:
                            refreshList();
                            break;
                    }
                }
                return false;
            }
        });
        // 侧滑上下行为监听
        deviceListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // 设备列表项单击监听
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position beyond boundDevices, then opens the main screen for
                // that device's MAC and closes this activity.
                if (position < boundDevices.size()) {
                    BleDevice device = boundDevices.get(position);
                    if (device != null) {
                        MainActivity.start(CurrentLocationActivity.this, device.getMacAddress());
                        finish();
                    }
                }
            }
        });

        deviceListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 设备列表项长按监听
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 设备列表适配器
     */
    public class DeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows devices; getView also reads boundDevices at the same index, which
            // relies on onResume keeping the lists equal in length.
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View menuView = null;
            View view = null;
            // The point for this row, read from devices through getItem.
            TrackPoint item = (TrackPoint) getItem(position);
            if (convertView == null) {
                view = LayoutInflater.from(CurrentLocationActivity.this).inflate(R.layout.listitem_current_location, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) view.findViewById(R.id.listitem_current_location_img_ic);
                viewHolder.nameView = (TextView) view.findViewById(R.id.listitem_current_location_tv_name);
                viewHolder.timeView = (TextView) view.findViewById(R.id.listitem_current_location_tv_time);
                viewHolder.addressView = (TextView) view.findViewById(R.id.listitem_current_location_tv_address);
                view.setTag(viewHolder);

            } else {
                Logger.info("getContentViewId=" + deviceListView.getContentViewId());
                Logger.info("R.ID=" + R.id.swipe_menu_layout_menu_view_id);
                // A recycled view is a wrapper from SwipeMenuListView, so the row's own content
                // view and its ViewHolder tag are found inside it by the list's content view id.
                view = convertView.findViewById(deviceListView.getContentViewId());
                menuView = convertView.findViewById(R.id.swipe_menu_layout_menu_view_id);
                viewHolder = (ViewHolder) view.getTag();
            }

            // The row's device comes from boundDevices at the same position as its point.
            bindView(menuView, viewHolder, item, boundDevices.get(position));
            return view;
        }

        void bindView(View menuView, ViewHolder viewHolder, TrackPoint trackPoint, BleDevice bleDevice) {
            byte[] icon = null;
            int minute = 0;
            if (bleDevice != null) {
                //设备
                icon = bleDevice.getPicture();
            }
            // A non-empty alias wins; otherwise the advertised name is shown.
            String name = TextUtils.isEmpty(bleDevice.getAlias()) ? bleDevice.getBroadcastName() : bleDevice.getAlias();
            viewHolder.nameView.setText(name);
            //已连接并发现服务
            if (bleDevice.getConnectState() == 3) {
                // A connected device is with the phone, so its row shows the phone's point; without
                // a LOC_MARKER entry it keeps the device's own point.
                TrackPoint point = phonePoint != null ? phonePoint : trackPoint;
                // With services discovered the row shows the phone's time. Example: a point taken
                // 150,000 ms ago gives 150000/1000/60 = 2 minutes.
                minute = (int) (((new Date()).getTime() - point.getDateTime()) / 1000 / 60);
                // Raised to 1 so a point under a minute old, for example 30 s giving 0, never
                // reads as zero minutes ago.
                if (minute < 1) {
                    minute = 1;
                }
                viewHolder.addressView.setText(point.getAddress());
                //图标
                if (icon == null) {
                    // Without a stored picture a connected device gets the orange default icon;
                    // both connected branches use a green ring colour 0xFF2BAF2B.
                    Glide.with(CurrentLocationActivity.this)
                            .load(R.drawable.ic_device_orange)
                            .asBitmap().centerCrop()
                            .transform(new GlideCircleTransormCover(CurrentLocationActivity.this, 0xFF2BAF2B, false))
                            .into(viewHolder.iconView);
                } else {
                    Glide.with(CurrentLocationActivity.this)
                            .load(icon)
                            .asBitmap().centerCrop()
                            .transform(new GlideCircleTransormCover(CurrentLocationActivity.this, 0xFF2BAF2B, false))
                            .into(viewHolder.iconView);
                }
                viewHolder.timeView.setText(formatTimeAgo(minute));

            } else {
                // Devices not in state 3 show their own last recorded point and time, clamped to
                // at least one minute the same way.
                minute = (int) (((new Date()).getTime() - trackPoint.getDateTime()) / 1000 / 60);
                if (minute < 1) {
                    minute = 1;
                }
                viewHolder.addressView.setText(trackPoint.getAddress());
                //图标
                if (icon == null) {
                    // A grey default icon with a grey ring marks a device that is not connected; a
                    // stored picture uses the other transform constructor instead.
                    Glide.with(CurrentLocationActivity.this)
                            .load(R.drawable.ic_device_grey)
                            .asBitmap().centerCrop()
                            .transform(new GlideCircleTransormCover(CurrentLocationActivity.this, 0xFFAAAAAA, false))
                            .into(viewHolder.iconView);
                } else {
                    Glide.with(CurrentLocationActivity.this)
                            .load(icon)
                            .asBitmap().centerCrop()
                            .transform(new GlideCircleTransormCover(CurrentLocationActivity.this, true))
                            .into(viewHolder.iconView);
                }
                viewHolder.timeView.setText(formatTimeAgo(minute));
            }
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView timeView;
            TextView addressView;
        }
    }

    /**
     * Picks the largest whole unit with integer division. Examples: 45 gives 45 minutes ago; 150
     * gives 150/60 = 2 hours ago; 1500 gives 25 hours, then 25/24 = 1 day ago.
     */
    private String formatTimeAgo(int minute) {
        String timeAgo;
        if (minute < 60) {
            timeAgo = getString(R.string.gnr_minute_ago, minute);
        } else {
            int hour = minute / 60;
            if (hour < 24) {
                timeAgo = getString(R.string.gnr_hour_ago, hour);
            } else {
                timeAgo = getString(R.string.gnr_day_ago, hour / 24);
            }
        }
        return timeAgo;
    }
}
