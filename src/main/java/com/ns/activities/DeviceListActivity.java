/*
 * Shows the user's Bluetooth LE devices and lets them scan for, connect, disconnect, edit and
 * remove devices. On each resume the list is reloaded from the device store's connected devices; a
 * pull-to-refresh or a tap on the footer row reloads it again and starts a scan, whose results are
 * appended. devices, deviceAddresses and deviceMap are shared by the scan callback, the GATT
 * broadcast receiver, the click handlers and the adapter, which reads devices directly by
 * position. onCreate must find the views in initViews before setupListView and setupRefresh attach
 * listeners to them.
 */
package com.ns.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.welnolin.customview.listview.SwipeMenu;
import com.welnolin.customview.listview.SwipeMenuCreator;
import com.welnolin.customview.listview.SwipeMenuItem;
import com.welnolin.customview.listview.SwipeMenuListView;
import com.quavevan.ihere.DeviceInfoActivity;
import com.quavevan.ihere.R;
import com.ns.ble.BluetoothLeService;
import com.ns.ble.GattAttributesHelper;
import com.talreza.dao.BleDeviceDao;
import com.talreza.generalutil.BaseActivity;
import com.talreza.generalutil.DisplayUtil;
import com.talreza.generalutil.Logger;
import com.talreza.model.BleDevice;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Singleton used for per-address connect, close and auto-reconnect calls; the scanning service
     * itself is fetched separately through the static getService on every use.
     */
    private GattAttributesHelper bleManager = GattAttributesHelper.getInstance();

    private SwipeRefreshLayout refreshLayout;
    private SwipeMenuListView deviceListView;
    private DeviceListAdapter adapter;

    private BleDeviceDao deviceStore;

    /**
     * Rows shown by the adapter, indexed by list position; after any add or remove here,
     * refreshList must run so the adapter's count matches.
     */
    private List<BleDevice> devices;

    /**
     * to avoid repeated scan
     */
    private HashSet<String> deviceAddresses;

    /**
     * to recycle BleDevice object
     */
    private HashMap<String, BleDevice> deviceMap;

    /**
     * Handler
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);

        // Registered before the collections exist, but broadcasts are delivered on the main thread
        // only after onCreate returns, so the receiver always sees initialized fields;
        // unregistered in onDestroy.
        registerReceiver(gattReceiver, BluetoothLeService.createGattFilter());
        initData();
        initViews();
        setupListView();
        setupRefresh();
    }

    /**
     * Only the wait dialog depends on the service; the store and collections are created at once,
     * whether or not the service is ready yet.
     */
    private void initData() {
        if (GattAttributesHelper.getService() == null) {
            showProgressDialog("Wait", "...", false);
            final Handler waitHandler = new Handler();
            // poll until the BLE service is available
            waitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GattAttributesHelper.getService() != null) {
                        // The runnable is not reposted on this branch anyway, so polling ends here
                        // and the dialog is dismissed.
                        waitHandler.removeCallbacks(this);
                        dismissProgressDialog("Wait");
                    } else {
                        // Polls every 500 ms until the service appears, e.g. a service that
                        // becomes ready 1.2 s after start is seen on the check at 1.5 s.
                        waitHandler.postDelayed(this, 500);
                    }
                }
            }, 500);
        }
        deviceStore = BleDeviceDao.getInstance();
        devices = new ArrayList<>();
        deviceMap = new HashMap<>();
        deviceAddresses = new HashSet<>();
    }

    /**
     * A pull starts a scan only when the Bluetooth check passes; the 5-second timer only hides the
     * spinner and does not stop the scan.
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (GattAttributesHelper.getService().checkBluetoothEnabled(DeviceListActivity.this, 0)) {
                    startScan();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * Load devices from database
     */
    private void loadDevices() {
        // Clearing both lookup structures first drops entries added by an earlier scan, so the
        // list restarts from the stored connected devices.
        deviceMap.clear();
        deviceAddresses.clear();

        // load connected devices into memory
        devices = deviceStore.getConnectedDevices();
        for (BleDevice device : devices) {
            deviceAddresses.add(device.getMacAddress());
        }
        // Replaced by the store's cache copy; onLeScan uses it to reuse a stored BleDevice for an
        // address instead of building a new one.
        deviceMap = deviceStore.getCacheCopy();

        refreshList();
    }

    /**
     * notifyDataSetChanged must run on the main thread, so a call from any other looper or thread
     * is posted there.
     */
    private void refreshList() {
        Looper looper = Looper.myLooper();
        if (looper == Looper.getMainLooper()) {
            adapter.notifyDataSetChanged();
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Reloading first means scan results are appended to the freshly loaded connected devices
     * rather than to an older list.
     */
    private void startScan() {
        loadDevices();
        GattAttributesHelper.getService().startScan(scanCallback);
    }

    /**
     * Initialize all views
     */
    private void initViews() {
        ((TextView) findViewById(R.id.layout_tool_bar_tv_title)).setText(R.string.device_list_title);
        deviceListView = (SwipeMenuListView) findViewById(R.id.device_list_swipe);

        // add blank space at the bottom
        View view = LayoutInflater.from(this).inflate(R.layout.listitem_device_list_footer, null);
        // Added before setAdapter; the footer sits at position devices.size(), which onItemClick
        // treats as a request to scan.
        deviceListView.addFooterView(view);

        adapter = new DeviceListAdapter();
        deviceListView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.device_list_swipeRefreshLayout);
    }

    /**
     * Setup List View
     */
    private void setupListView() {

        // Menu items are added in order, so the edit item has index 0 and delete has index 1,
        // matching the switch in onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit device" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(255, 51, 255)));
                // set item width
                openItem.setWidth(DisplayUtil.dpToPx(90));
                // set item title
                openItem.setTitle(getString(R.string.gnr_edit));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(DisplayUtil.dpToPx(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_recycle_bin);

                deleteItem.setPadding(16, 16, 16, 16);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        deviceListView.setMenuCreator(creator);

        deviceListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes devices directly; the swipe menu is only offered on device
                // rows, not on the footer.
                final BleDevice device = devices.get(position);
                if (device != null) {
                    switch (index) {
                        case 0:
                            // open / update
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    DeviceInfoActivity.start(DeviceListActivity.this, device.getMacAddress());
                                }
                            }, 200);
                            break;
                        case 1:
                            // delete button
                            String mac = device.getMacAddress();
                            // Auto-reconnect is turned off before closing so the helper does not
                            // reconnect; both state values are reset and saved, so the stored
                            // record is kept and only removed from this list.
                            device.setUserDisconnected(true);
                            bleManager.setAutoReconnect(mac, false);
                            bleManager.closeConnection(mac);
                            bleManager.clearConnection(mac);
                            device.setState(0);
                            device.setConnectState(0);
                            deviceStore.saveDevice(device);

                            // Removing the address as well keeps both collections in step, so a
                            // later scan can list the device again.
                            deviceAddresses.remove(mac);
                            devices.remove(position);
                            refreshList();
                            break;
                    }
                }

                return false;
            }

        });

        // While a row is being swiped, pull-to-refresh is disabled and scanning stops, so no new
        // scan results are added; refresh is enabled again when the swipe ends.
        deviceListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                refreshLayout.setEnabled(false);
                refreshLayout.setRefreshing(false);
                GattAttributesHelper.getService().stopScan(scanCallback);
            }

            @Override
            public void onSwipeEnd(int position) {
                refreshLayout.setEnabled(true);
            }
        });

        // Positions below devices.size() are device rows, the position equal to it is the footer,
        // and anything beyond is only logged.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < devices.size()) {
                    final BleDevice device = devices.get(position);
                    if (device == null)
                        return;
                    AlertDialog.Builder builder = null;
                    // A positive connect state opens a dialog instead of connecting: 1 or 2 offer
                    // only Cancel, 3 offers Cancel, Edit and Disconnect.
                    int connectState = device.getConnectState();
                    if (connectState > 0) {
                        builder = new AlertDialog.Builder(DeviceListActivity.this);
                        switch (connectState) {
                            case 1:
                            case 2:
                                builder.setMessage(getString(R.string.ble_remind_connecting)
                                )
                                        .setNegativeButton(R.string.gnr_cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                break;
                            case 3:
                                builder.setMessage(getString(R.string.ble_remind_disconnect_ornot)
                                )
                                        .setNegativeButton(R.string.gnr_cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }).setNeutralButton(R.string.gnr_edit, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DeviceInfoActivity.start(DeviceListActivity.this, device.getMacAddress());
                                    }
                                }).setPositiveButton(R.string.ble_option_disconnect, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The user-disconnect flag is saved before closing; the
                                        // row's connect state changes later, when the DISCONNECTED
                                        // broadcast reaches gattReceiver.
                                        device.setUserDisconnected(true);
                                        deviceStore.saveDevice(device);
                                        String mac = device.getMacAddress();
                                        bleManager.setAutoReconnect(mac, false);
                                        bleManager.closeConnection(mac);
                                        dialog.cancel();
                                    }
                                });
                            // Case 3 falls into default, which only breaks, so the builder is
                            // still shown below.
                            default:
                                break;
                        }
                        builder.create().show();
                    } else {
                        // Connect state 0: the row is marked connecting and active and saved
                        // before the connect call, so the refresh below already draws the loading
                        // animation.
                        device.setConnectState(1);
                        device.setUserDisconnected(false);
                        device.setAlarmOn(true);
                        if (device.getState() == 0) {
                            device.setState(1);
                        }
                        deviceStore.saveDevice(device);

                        connectDevice(device);
                        refreshList();
                    }
                    // stop scan or it will quickly use up your battery
                    GattAttributesHelper.getService().stopScan(scanCallback);
                } else if (position == devices.size()) {
                    if (GattAttributesHelper.getService().checkBluetoothEnabled(DeviceListActivity.this, 0)) {
                        startScan();
                    }
                } else {
                    Logger.error(null, "index out of bounds");
                }
                // Runs after every tap, including the footer tap that has just started a scan.
                refreshLayout.setRefreshing(false);
            }

            private void connectDevice(BleDevice device) {
                // Connects with a timeout of 16 * 1000 = 16000 ms and no extra argument.
                bleManager.connect(device.getMacAddress(), 16 * 1000L, null);
            }
        });

        deviceListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        // Returning false leaves long presses unconsumed, so they have no effect of their own
        // here.
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, e.g. from DeviceInfoActivity, so edits saved in
        // the store appear in the list.
        loadDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(gattReceiver);
    }

    @Override
    public void onClickBack(View view) {
        // stop scan or it will quickly use up your battery
        GattAttributesHelper.getService().stopScan(scanCallback);

        super.onClickBack(view);
    }

    @Override
    public void onBackPressed() {
        GattAttributesHelper.getService().stopScan(scanCallback);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Adapter for holding devices found through scanning.
     */
    public class DeviceListAdapter extends BaseAdapter {

        public DeviceListAdapter() {
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions, so they change when rows are removed.
            return i;
        }

        /**
         * A fresh row returns the bare content view with its holder as tag; a recycled view is the
         * swipe wrapper, so the content view and its holder are found inside it.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final BleDevice item = (BleDevice) getItem(i);

            View menuView;
            View contentView;
            ViewHolder viewHolder = null;
            if (view == null) {
                contentView = LayoutInflater.from(DeviceListActivity.this).inflate(R.layout.listitem_device_list, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = ((ImageView) contentView.findViewById(R.id.listitem_device_list_img_icon));
                viewHolder.toggle = ((ImageView) contentView.findViewById(R.id.listitem_device_list_img_toggle));
                viewHolder.nameView = ((TextView) contentView.findViewById(R.id.listitem_device_list_tv_name));
                viewHolder.stateView = ((TextView) contentView.findViewById(R.id.listitem_device_list_tv_state));
                viewHolder.macView = ((TextView) contentView.findViewById(R.id.listitem_device_list_tv_mac));
                viewHolder.rssiView = ((TextView) contentView.findViewById(R.id.listitem_device_list_tv_rssi));
                contentView.setTag(viewHolder);
                // A new row has no menu view yet, so bindView skips the menu visibility step for
                // it.
                menuView = null;
            } else {
                // a recycled view is the swipe layout wrapping the content view
                menuView = view.findViewById(R.id.swipe_menu_layout_menu_view_id);
                contentView = view.findViewById(deviceListView.getContentViewId());
                viewHolder = (ViewHolder) contentView.getTag();
            }

            bindView(menuView, viewHolder, item);
            return contentView;
        }

        class ViewHolder {
            ImageView icon;
            ImageView toggle;
            TextView nameView;
            TextView stateView;
            TextView macView;
            TextView rssiView;
        }

        void bindView(View menuView, ViewHolder viewHolder, BleDevice device) {
            // Stored picture bytes are decoded into a drawable; without them the default icon is
            // used.
            byte[] icon = device.getPicture();
            if (icon != null) {
                ByteArrayInputStream ins = new ByteArrayInputStream(icon);
                viewHolder.icon.setImageDrawable(Drawable.createFromStream(ins, "byte2drawable"));
            } else {
                viewHolder.icon.setImageResource(R.drawable.ic_device_default_icon);
            }

            // The alias is preferred; the broadcast name is used when the alias is null or empty.
            String name = TextUtils.isEmpty(device.getAlias()) ? device.getBroadcastName() : device.getAlias();
            viewHolder.nameView.setText(name);
            viewHolder.macView.setText(getString(R.string.device_list_mac, device.getMacAddress()));

            if (menuView != null) {
                menuView = menuView.findViewById(0);
            }

            // State 0 marks an inactive device: the grey icon replaces any picture set above, and
            // the name is greyed.
            if (device.getState() == 0) {
                viewHolder.icon.setImageResource(R.drawable.ic_device_grey_3);
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.text_normal_grey));
                if (menuView != null) {
                    menuView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.primary));
                if (menuView != null) {
                    menuView.setVisibility(View.VISIBLE);
                }
            }

            // Connect state 0 shows Disconnected and the off toggle, 1 shows Connecting with the
            // animated toggle, 3 shows Connected and hides the signal value.
            switch (device.getConnectState()) {
                case 0:
                    viewHolder.stateView.setText(R.string.ble_state_disconnected);
                    viewHolder.stateView.setTextColor(getResources().getColor(R.color.text_normal_grey));
                    viewHolder.toggle.setImageResource(R.drawable.ic_btn_off);
                    int rssi = device.getRssi();
                    // An RSSI of 0 is treated as no reading, so the signal line is only filled in
                    // from an actual scan value.
                    if (rssi != 0) {
                        viewHolder.rssiView.setVisibility(View.VISIBLE);
                        viewHolder.rssiView.setText(getString(R.string.device_list_rssi, rssi));
                    }
                    break;
                case 1:
                    viewHolder.stateView.setText(R.string.ble_state_connecting);
                    viewHolder.stateView.setTextColor(getResources().getColor(R.color.primary));
                    // The drawable is loaded by resource id as a GIF; dontAnimate turns off
                    // Glide's transition effect, not the GIF itself.
                    Glide.with(DeviceListActivity.this).load(Integer.valueOf(R.drawable.gif_loading)).asGif().dontAnimate().into(viewHolder.toggle);
                    break;
                case 3:
                    viewHolder.stateView.setText(R.string.ble_state_connected);
                    viewHolder.stateView.setTextColor(getResources().getColor(R.color.text_dark_green_500));
                    viewHolder.toggle.setImageResource(R.drawable.ic_btn_on);
                    viewHolder.rssiView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /*
     * Scan devices
     */
    private final BluetoothLeService.ScanCallback scanCallback = new BluetoothLeService.ScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // devices and deviceAddresses are read by the list on the main thread, so a result
            // delivered on another thread is handed over to it.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        onLeScan(device, rssi, scanRecord);
                    }
                });
                return;
            }
            String devName = device.getName();
            String address = device.getAddress();
            // A device is accepted when its lowercased name contains either key; the break below
            // stops at the first matching key.
            ArrayList<String> keys = new ArrayList<String>(5);
            keys.add("imhere");
            keys.add("reckey");

            for (String key : keys) {
                // Devices with no name never match and are skipped for every key.
                if (devName != null) {
                    devName = devName.toLowerCase(Locale.getDefault());
                } else {
                    continue;
                }
                if (devName.contains(key)) {
                    // An address already listed only has its RSSI updated on the listed object.
                    if(deviceAddresses.contains(address)) {
                        for (BleDevice item : devices) {
                            if(address.equals(item.getMacAddress())) {
                                item.setRssi(rssi);
                                break;
                            }
                        }
                    } else {
                        // A stored object from deviceMap is reused as it is; only a newly built
                        // one gets this scan's RSSI, a default alias and the current user's id.
                        BleDevice bleDevice = deviceMap.get(address);
                        if(bleDevice == null) {
                            bleDevice = new BleDevice();
                            bleDevice.setMacAddress(address);
                            // A name of exactly "reckey" after lowercasing gets a fixed display
                            // name; any other name is kept lowercased, e.g. "iMHere-01" becomes
                            // "imhere-01".
                            bleDevice.setBroadcastName(devName.equals("reckey") ? "imHere+" : devName);
                            bleDevice.setRssi(rssi);
                            bleDevice.setAlias(getString(R.string.app_name));
                            bleDevice.setUserId(user.id);
                        }
                        devices.add(bleDevice);
                        // The address is recorded at the same time as the row is added, so later
                        // results for it take the RSSI-only path above.
                        deviceAddresses.add(address);
                    }
                    // Scan results are handled on the main thread (see above), where refreshList
                    // notifies the adapter.
                    refreshList();
                    break;
                }
            }
        }
    };

    /**
     * Maps broadcasts about a device already in the store's cache to connect states: connecting 1,
     * connected 2, disconnected 0, services discovered 3; only these four redraw the list.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean refresh = true;
            // Broadcasts without an address, or for an address not in the cache, are ignored.
            String address = intent.getStringExtra("extra_address");
            if (!TextUtils.isEmpty(address)) {
                BleDevice device = deviceStore.getFromCache(address);
                if (device != null) {
                    final String action = intent.getAction();
                    if ("com.ns.bluetooth.le.ACTION_GATT_CONNECTING".equals(action)) {
                        device.setConnectState(1);
                    } else if ("com.ns.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                        device.setConnectState(2);
                    } else if ("com.ns.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                        device.setConnectState(0);
                    } else if ("com.ns.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                        device.setConnectState(3);
                        // A device whose services are discovered but that is not listed yet is
                        // added, marked active and saved, keeping devices and deviceAddresses in
                        // step.
                        if (!deviceAddresses.contains(address)) {
                            devices.add(device);
                            deviceAddresses.add(address);
                            device.setState(1);
                            deviceStore.saveDevice(device);
                        }
                    } else if ("com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_READ".equals(action)) {
                        refresh = false;
                    } else if ("com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_WRITE".equals(action)) {
                        refresh = false;
                    } else if ("com.ns.bluetooth.le.ACTION_GATT_DESCRIPTOR_READ".equals(action)) {
                        refresh = false;
                    } else if ("com.ns.bluetooth.le.ACTION_GATT_DESCRIPTOR_WRITE".equals(action)) {
                        refresh = false;
                    } else if ("com.ns.bluetooth.le.ACTION_GATT_RSSI_READ".equals(action)) {
                        refresh = false;
                    } else if ("com.ns.bluetooth.le.ACTION_GATT_CONN_TIMEOUT".equals(action)) {
                        refresh = false;
                    } else {
                        if ("com.ns.bluetooth.le.ACTION_GATT_NO_DATA_INTERACTION".equals(action)) {
                        }
                        // Read, write, RSSI, timeout, no-data and any unknown actions change
                        // nothing shown, so the list is not redrawn.
                        refresh = false;
                    }
                    if (refresh) {
                        refreshList();
                    }
                }
            }
        }
    };
}
