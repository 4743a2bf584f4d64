/*
 * Runs a foreground Android service that keeps Bluetooth LE GATT links to several devices at once,
 * tracking each device by its address string in a set of per-address maps (GATT, state, callback,
 * retry count, idle count, connect task, watchdog). Bound clients work through LocalBinder;
 * connect hands a ConnectTask to a cached thread pool, which opens or reuses a GATT and then polls
 * the state map every 500 ms. The poll ends when GattEventHandler has recorded services
 * discovered, when the link drops, or when the time budget runs out. GattEventHandler turns each
 * GATT event into a state update, a broadcast that createGattFilter matches, and a call on that
 * device's GattCallback. After service discovery a DataWatchdog thread counts idle seconds and
 * reports once when reads, notifications and writes stop arriving. Client, pool, GATT and watchdog
 * threads all share these maps, and only dataCounts is a synchronized map.
 */
package com.ns.ble;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.welnolin.util.ByteUtils;
import com.quavevan.ihere.MainActivity;
import com.quavevan.ihere.MyApplication;
import com.quavevan.ihere.R;
import com.talreza.generalutil.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 封装蓝牙通信的Service
 */
public class BluetoothLeService extends Service {
   /**
    * 日志标签
    */
   private final static String logTag = BluetoothLeService.class.getSimpleName();

   /**
    * 数据读写超时的阀值，单位为秒。
    */
   private final static int NO_DATA_LIMIT = 6;

   /**
    * 已发现服务的连接状态
    */
   private final static int STATE_SERVICES_DISCOVERED = 3;

   /**
    * 找到了蓝牙服务
    */
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.ns.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

    /**
     * 读取了蓝牙的RSSI值
     */
    public final static String ACTION_GATT_RSSI_READ = "com.ns.bluetooth.le.ACTION_GATT_RSSI_READ";

    /**
     * 数据读写超时
     */
    public final static String ACTION_GATT_NO_DATA_INTERACTION = "com.ns.bluetooth.le.ACTION_GATT_NO_DATA_INTERACTION";

    /**
     * 蓝牙连接成功
     */
    public final static String ACTION_GATT_CONNECTED = "com.ns.bluetooth.le.ACTION_GATT_CONNECTED";

    /**
     * 蓝牙连接断开
     */
    public final static String ACTION_GATT_DISCONNECTED = "com.ns.bluetooth.le.ACTION_GATT_DISCONNECTED";

    /**
     * 蓝牙连接中
     */
    public final static String ACTION_GATT_CONNECTING = "com.ns.bluetooth.le.ACTION_GATT_CONNECTING";

    /**
     * 蓝牙连接超时
     */
    public final static String ACTION_GATT_CONN_TIMEOUT = "com.ns.bluetooth.le.ACTION_GATT_CONN_TIMEOUT";

    /**
     * 读到特征值
     */
    public final static String ACTION_GATT_CHARACTERISTIC_READ = "com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_READ";

    /**
     * 写特征值成功
     */
    public final static String ACTION_GATT_CHARACTERISTIC_WRITE = "com.ns.bluetooth.le.ACTION_GATT_CHARACTERISTIC_WRITE";

    /**
     * 读Descriptor成功
     */
    public final static String ACTION_GATT_DESCRIPTOR_READ = "com.ns.bluetooth.le.ACTION_GATT_DESCRIPTOR_READ";

    /**
     * 写Descriptor成功
     */
    public final static String ACTION_GATT_DESCRIPTOR_WRITE = "com.ns.bluetooth.le.ACTION_GATT_DESCRIPTOR_WRITE";

    /**
     * 目标特征值所属服务的UUID
     */
    public final static String EXTRA_UUID_SERVICE = "extra_uuid_service";

    /**
     * 目标特征值的UUID
     */
    public final static String EXTRA_UUID_CHARACTERISTIC = "extra_uuid_characteristic";

    /**
     * 目标描述符的UUID
     */
    public final static String EXTRA_UUID_DESCRIPTOR = "extra_uuid_descriptor";

    /**
     * 读写的数据
     */
    public final static String EXTRA_DATA = "extra_data";

    /**
     * 目标蓝牙设备地址
     */
    public final static String EXTRA_ADDRESS = "extra_address";

    /**
     * 蓝牙通道UUID名称映射
     */
    private TextMap resolver = new TextMap();

    /**
     * 蓝牙管理器
     */
    private BluetoothManager bluetoothManager;

    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * 蓝牙的Gatt缓存。一个Gatt用来操作一个蓝牙设备
     */
    private HashMap<String, BluetoothGatt> gatts;

    /**
     * UI线程用的Handler
     */
    private Handler handler;

    /**
     * 连接任务线程池
     */
    private ExecutorService executor;

    /**
     * 连接任务表，用于取消任务
     */
    private HashMap<String, ConnectTask> connectTasks;

    /**
     * 是否正在等待连接结果
     */
    private HashMap<String, Boolean> timingOut;

    /**
     * 记录要求关闭
     */
    private HashMap<String, Boolean> disconnectRequested;

    /**
     * 连接蓝牙的重试次数
     */
    private HashMap<String, Integer> connectRetries;

    /**
     * 供客户端调用的Binder
     */
    private final IBinder binder = new LocalBinder();

    /**
     * 各设备的回调
     */
    private HashMap<String, GattCallback> callbacks;

    /**
     * 连接状态：0断开，1连接中，2已连接，3已发现服务
     */
    private HashMap<String, Integer> connectionStates;

    /**
     * 无数据交互的计数，单位为秒
     */
    private Map<String, Integer> dataCounts;

    /**
     * 扫描超时任务
     */
    private HashMap<ScanCallback, Runnable> scanTimeouts;

    /**
     * 各设备无数据交互的最大秒数
     */
    private HashMap<String, Integer> noDataLimits;

    /**
     * 数据超限监控看门狗
     */
    private HashMap<String, DataWatchdog> watchdogs;

    private int maxConnections = 5;

    /**
     * 供绑定方调用的Binder
     */
    public class LocalBinder extends Binder {
        /**
         * Delegates to the service. A result of -1 means the address has no recorded state, either
         * because it never connected or because closeGatt removed the entry.
         */
        public int getConnectionState(String address){
            return BluetoothLeService.this.getConnectionState(address);
        }

        /**
         * Overwrites the recorded state directly. waitForConnection ends on 3 and resubmits on 0,
         * and setNotification needs 3, so a value set here steers both of them.
         */
        public void setConnectionState(String address, int state){
            BluetoothLeService.this.setConnectionState(address, state);
        }

        /**
         * 断开连接并停止看门狗
         */
        public void disconnect(String address){
            // The watchdog is stopped first so that it does not report missing data for a link the
            // client is closing on purpose.
            DataWatchdog watchdog = watchdogs.get(address);
            if (watchdog != null){
                watchdog.stopped = true;
            }
            // The GATT stays in gatts after this call, so a later connect for the same address
            // takes the reuse path in tryConnect and calls gatt.connect() on the stored object.
            disconnectGatt(address);
        }

        public void close(String address){
            Logger.error("=======================close===================");
            // Unlike disconnect, close drops the GATT and state without calling disconnect; a
            // running connect task is cancelled as well.
            disconnectRequested.put(address, true);
            cancelConnect(address);
            DataWatchdog watchdog = watchdogs.get(address);
            if (watchdog != null){
                watchdog.stopped = true;
            }
            // Afterwards the address has neither a GATT nor a state (getConnectionState returns
            // -1), so the next connect builds a fresh GATT through connectGatt. The callback,
            // retry count and idle count entries are kept.
            closeGatt(address);
        }

        public void startScan(ScanCallback callback){
            // Scanning uses the adapter that initialize stored, so it relies on onBind having set
            // that adapter up.
            BluetoothLeService.this.startScan(callback);
        }

        public void stopScan(ScanCallback callback){
            // The pending timeout runnable is removed first so it cannot fire after the scan has
            // been stopped by hand. A callback with no timeout entry skips this step.
            Runnable runnable = scanTimeouts.remove(callback);
            if (runnable != null){
                handler.removeCallbacks(runnable);
            }
            BluetoothLeService.this.stopScan(callback);
        }

        public void setNotification(String address, String serviceUUID, String characteristicUUID, boolean enable){
            // findCharacteristic receives null, so it sets the characteristic's local value to
            // null before the notification is toggled. A missing characteristic makes
            // setNotification log and return.
            BluetoothGattCharacteristic characteristic = findCharacteristic(address, serviceUUID, characteristicUUID, null);
            BluetoothLeService.this.setNotification(address, characteristic, enable);
        }

        public void readCharacteristicByUuid(String address, String serviceUUID, String characteristicUUID){
            BluetoothLeService.this.readCharacteristicByUuid(address, serviceUUID, characteristicUUID);
        }

        public void writeCharacteristic(String address, String serviceUUID, String characteristicUUID, byte[] data){
            // The outcome arrives later through onCharacteristicWrite, which broadcasts
            // ACTION_GATT_CHARACTERISTIC_WRITE and calls onCharacteristicWrite2 with the status.
            BluetoothLeService.this.writeCharacteristic(address, serviceUUID, characteristicUUID, data);
        }

        public boolean connect(String address, long timeout, boolean retry, GattCallback callback){
            boolean isSuccess = true;
            // Any state above zero (1 connecting, 2 connected, 3 discovered) counts as busy, and
            // the call returns true without starting a task. Both -1 and 0 start a new one.
            if (getConnectionState(address) > 0) {
                Logger.info("已经正在连接中了...");
            } else {
                // A null callback leaves in place whatever callback was registered for this
                // address before.
                if (callback != null) {
                    BluetoothLeService.this.callbacks.put(address, callback);
                }
                // Resetting the retries gives the first reconnect the shortest wait (1.5 s in
                // waitForConnection). Zeroing the data count starts the idle count from nothing.
                connectRetries.put(address, 0);
                disconnectRequested.put(address, false);
                dataCounts.put(address, 0);
                // Returns false only when there is no adapter or the address is empty. Otherwise
                // it returns true as soon as the task is queued, before any connection result
                // exists.
                isSuccess = BluetoothLeService.this.connect(address, retry, timeout);
            }

            return isSuccess;
        }

        public boolean isConnecting(String address){
            // True only from the moment waitForConnection starts its timed wait until that wait
            // ends by success, timeout or cancellation. A missing entry reads as false.
            return timingOut.get(address) != null ? timingOut.get(address) : false;
        }

        /**
         * BLE中可能出现需要打开蓝牙的情况
         */
        public boolean checkBluetoothEnabled(Activity activity, int requestCode){
            boolean enabled = false;

            if (bluetoothAdapter == null){
                // Runs initialize again in case the call from onBind found no manager or adapter.
                initialize();
            }
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                // The user's answer returns to the activity's onActivityResult with requestCode,
                // while the application-context path returns no result. Either way the method
                // returns false, because Bluetooth is still off at this point.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (activity != null) {
                    activity.startActivityForResult(enableBtIntent, requestCode);
                } else {
                    // 非Activity上下文启动需要NEW_TASK标志
                    getApplicationContext().startActivity(enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else {
                enabled = true;
            }

            return enabled;
        }

        /**
         * 设置UUID名称映射
         */
        public void setResolver(TextMap resolver) {
            // This only changes log text. The resolver turns UUID strings into readable names in
            // setNotification's warning and in GattEventHandler's log lines.
            BluetoothLeService.this.resolver = resolver;
        }

        /**
         * 请求读取RSSI
         */
        public void refreshRssi(String address){

            // The value arrives in onReadRemoteRssi, which broadcasts ACTION_GATT_RSSI_READ and
            // also resets the idle count.
            BluetoothLeService.this.readRssi(address);
        }
    }

    /**
     * 每秒累加无数据计数，超过上限时发出无数据交互的广播
     */
    private class DataWatchdog implements Runnable{
    	/**
    	 * Volatile because client, GATT and service threads set it while the watchdog thread reads
    	 * it. It is checked both in the loop condition and again after each sleep.
    	 */
    	private volatile boolean stopped = false;
    	private String address;
    	
    	DataWatchdog(String address){
    		this.address = address;
    	}

		@Override
		public void run() {
			while(!stopped) {
				try {
					// An interrupt is only logged and the loop goes on, so the loop ends only
					// through the stopped flag or a report.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Checked again after the sleep so that a watchdog stopped during that second does
				// not count or report one more time.
				if (stopped) {
					break;
				}
				// Callbacks reset or set the count in dataCounts, so the watchdog reads it fresh
				// each tick rather than keeping its own; the map is locked so no reset is lost.
				int count;
				synchronized (dataCounts) {
					count = getDataCount(address);
					++count;
					dataCounts.put(address, count);
				}
				// The test is strictly greater, so a limit of 6 allows six idle seconds before the
				// report.
				if (count > getNoDataLimit(address)){
					broadcast(ACTION_GATT_NO_DATA_INTERACTION, address);
					GattCallback callback = callbacks.get(address);
					if (callback != null){
						callback.onNoData();
					} else {
						Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
					}
					
					// Reports once and exits. Counting starts again only when the next
					// onServicesDiscovered starts a new watchdog.
					break;
				}
			}
		}
    	
    }
        
    /**
     * 扫描回调
     */
    public static interface ScanCallback extends BluetoothAdapter.LeScanCallback {}

    /**
     * Per-device listener stored through LocalBinder.connect. The methods ending in 2 mirror
     * BluetoothGattCallback events as GattEventHandler forwards them, with characteristic data
     * wrapped in CharacteristicData. The last two report the service's own connect timeout and
     * idle timeout. Calls arrive on GATT callback threads, on pool threads (connection progress
     * uses status 0 with STATE_CONNECTING or STATE_DISCONNECTED) and on watchdog threads.
     */
    public static interface GattCallback {
        /**
         * 发现服务
         * @param gatt 设备的GATT
         * @param status 查找状态
         */
        public void onServicesDiscovered2(BluetoothGatt gatt, int status);

        /**
         * 连接状态改变
         */
        public void onConnectionStateChange2(BluetoothGatt gatt, int status, int newState);

        /**
         * 调用readRemoteRssi()后读到的RSSI值
         */
        public void onReadRemoteRssi2(BluetoothGatt gatt, int rssi, int status);

        /**
         * 写描述符完成
         */
        public void onDescriptorWrite2(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

        /**
         * Called even when the descriptor has no parent characteristic; in that case the matching
         * broadcast is skipped.
         */
        public void onDescriptorRead2(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

        /**
         * 可靠写入完成
         */
        public void onReliableWriteCompleted2(BluetoothGatt gatt, int status);

        /**
         * 读特征值完成
         */
        public void onCharacteristicRead2(BluetoothGatt gatt, CharacteristicData characteristic, int status);

        /**
         * Receives the status as reported. The write broadcast carries no status, so this call is
         * the only place where a failed write can be seen.
         */
        public void onCharacteristicWrite2(BluetoothGatt gatt, CharacteristicData characteristic, int status);

        /**
         * 特征值发生改变
         */
        public void onCharacteristicChanged2(BluetoothGatt gatt, CharacteristicData characteristic);

        /**
         * 连接超时
         *
         * @param finalConnectionState
         *            表示当前连接状态
         */
        public void onConnectTimeout(int finalConnectionState);

        /**
         * 数据读取超过指定无响应时间
         */
        public void onNoData();
    }

    /**
     * Covers each of the eleven ACTION_ constants, so a receiver registered with this filter gets
     * every broadcast the service sends. Each of those intents carries EXTRA_ADDRESS to tell the
     * devices apart.
     */
    public static IntentFilter createGattFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTING);
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(ACTION_GATT_CONN_TIMEOUT);
        intentFilter.addAction(ACTION_GATT_NO_DATA_INTERACTION);
        intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(ACTION_GATT_CHARACTERISTIC_READ);
        intentFilter.addAction(ACTION_GATT_CHARACTERISTIC_WRITE);
        intentFilter.addAction(ACTION_GATT_DESCRIPTOR_READ);
        intentFilter.addAction(ACTION_GATT_DESCRIPTOR_WRITE);
        intentFilter.addAction(ACTION_GATT_RSSI_READ);
        
        return intentFilter;
    }

    /**
     * Holds a characteristic's UUID and value taken inside the GATT callback. The constructor
     * stores the array reference it is given.
     */
    public static class CharacteristicData {
    	private UUID uuid = null;
    	private byte[] value = null;
		
		public CharacteristicData(UUID uuid, byte[] value) {
			super();
			this.uuid = uuid;
			this.value = value;
		}
		
		public byte[] getValue() {
			return value;
		}
    }

    public BluetoothLeService() {
    	this.connectRetries = new HashMap<String, Integer>();
        this.scanTimeouts = new HashMap<ScanCallback, Runnable>();
        this.watchdogs = new HashMap<String, DataWatchdog>();
        this.noDataLimits = new HashMap<String, Integer>();
        this.connectTasks = new HashMap<String, ConnectTask>(4);
        this.disconnectRequested = new HashMap<String, Boolean>();

        this.callbacks = new HashMap<String, GattCallback>();
        this.connectionStates = new HashMap<String, Integer>();
        // Only dataCounts is wrapped in a synchronized map, because watchdog threads change it
        // while GATT callbacks reset it.
        this.dataCounts = Collections.synchronizedMap(new HashMap<String, Integer>());
        this.gatts = new HashMap<String, BluetoothGatt>();
        this.timingOut = new HashMap<String, Boolean>();
    }

    /**
     * Sends only the address extra. It is used for state changes and for both timeout events.
     */
    private void broadcast(final String action, String address) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        sendBroadcast(intent);
    }

    private void broadcastData(final String action, String address, int data) {
        final Intent intent = new Intent(action);
        // Sends the int as a single signed byte. An RSSI of -70 fits and arrives as -70, while a
        // value outside -128..127 would wrap.
        intent.putExtra(EXTRA_DATA, new byte[]{(byte)data});
        intent.putExtra(EXTRA_ADDRESS, address);
        sendBroadcast(intent);
    }

    private void broadcastCharacteristic(final String action, String address, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        // A null characteristic still produces a broadcast, with data {0} and the literal
        // "UUID=NULL" in both UUID extras, so receivers cannot assume a real UUID.
        intent.putExtra(EXTRA_DATA, characteristic != null ? characteristic.getValue() : new byte[]{0});
        BluetoothGattService service = characteristic != null ? characteristic.getService() : null;
        intent.putExtra(EXTRA_UUID_SERVICE, service != null ? service.getUuid().toString() : "UUID=NULL");
        intent.putExtra(EXTRA_UUID_CHARACTERISTIC, characteristic != null ? characteristic.getUuid().toString() : "UUID=NULL");
        intent.putExtra(EXTRA_ADDRESS, address);
        sendBroadcast(intent);
    }

    private void broadcastDescriptor(final String action, String address, BluetoothGattDescriptor descriptor) {
        // Unlike the characteristic case, a descriptor with no parent characteristic produces no
        // broadcast at all. The extras hold the characteristic and descriptor UUIDs but no service
        // UUID.
        if (descriptor != null && descriptor.getCharacteristic() != null){
            final Intent intent = new Intent(action);
            intent.putExtra(EXTRA_DATA, descriptor.getValue());
            intent.putExtra(EXTRA_UUID_CHARACTERISTIC, descriptor.getCharacteristic().getUuid().toString());
            intent.putExtra(EXTRA_UUID_DESCRIPTOR, descriptor.getUuid().toString());
            intent.putExtra(EXTRA_ADDRESS, address);
            sendBroadcast(intent);
        }
    }

    /**
     * Holds one connection budget for an address. On a drop or retry the same object is
     * resubmitted to the executor, so connectTasks keeps pointing at it and cancel still reaches
     * it. timeoutMs is the remaining budget and shrinks from run to run.
     */
    private class ConnectTask implements Callable {
        /**
         * Set by cancel from other threads and checked every 500 ms in waitForConnection.
         * reportResult clears it.
         */
        private boolean cancelled = false;
        private String address;
        private boolean retry;
        private long timeoutMs;

        ConnectTask(String address, boolean retry, long timeoutMs){
            this.address = address;
            this.retry = retry;
            this.timeoutMs = timeoutMs;
        }

        /**
         * 等待连接结果，超时后重连或报告超时
         */
        private void waitForConnection(BluetoothGatt gatt, boolean reconnect) {
            // Polls instead of waiting on a signal: GattEventHandler writes connectionStates on
            // its own thread, and this loop reads it every 500 ms. Reaching state 3 ends the task,
            // state 0 resubmits it with the unspent budget, and an expired wait either closes and
            // retries (reconnect) or reports a timeout.
            GattCallback callback = callbacks.get(address);

            if (callback != null) {
                callback.onConnectionStateChange2(gatt, 0, BluetoothGatt.STATE_CONNECTING);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }

            // Sent on every run, including each resubmission, so receivers can see
            // ACTION_GATT_CONNECTING several times for one connect call.
            broadcast(ACTION_GATT_CONNECTING, address);
            int retryCount = getRetryCount(address);
            // 超时须在0到5分钟之间
            if (timeoutMs > 0 && timeoutMs <= 300000L) {
                Logger.info("设置连接超时：" + address + ";" + timeoutMs);
                Logger.info("连接次数count = " + retryCount);

                timingOut.put(address, true);

                long waitMs = timeoutMs;
                if (reconnect){
                    // On the reuse path the wait is short and grows with each retry: retryCount 0
                    // gives (0 + 1.5) × 1000 = 1500 ms, and 1 gives 2500 ms. That slice is charged
                    // to the budget up front, so 10000 becomes 8500.
                    waitMs = (long) ((retryCount + 1.5f) * 1000);
                    timeoutMs -= waitMs;
                }

                // elapsed is the time slept once the coming sleep finishes. For waitMs 1500 it
                // takes the values 500, 1000 and 1500, which is three polls; for 10000 it is
                // twenty polls.
                for (int elapsed = 500; elapsed <= waitMs; elapsed += 500) {
                    if (cancelled){
                        Logger.debug("取消任务");
                        reportResult(callback, gatt);
                        broadcast(ACTION_GATT_DISCONNECTED, address);
                        return;
                    } 

                    Logger.verbose("=========等待检测蓝牙是否连接成功========" + elapsed);
                    try {
                        Thread.sleep(500);
                    }  catch (InterruptedException e) {
                        Logger.verbose("连接蓝牙时，检测蓝牙是否连接过程中被中断");
                        e.printStackTrace();
                    }
                    // Only state 3 counts as success. State 2 (connected, discovery still pending)
                    // keeps the loop waiting, and a state removed by closeGatt reads as -1, which
                    // matches neither check.
                    if (getConnectionState(address) == STATE_SERVICES_DISCOVERED) {
                        Logger.debug("连接成功=" + elapsed);
                        timingOut.put(address, false);
                        return;
                    }
                    if (getConnectionState(address) == BluetoothGatt.STATE_DISCONNECTED) {
                    	Logger.debug("连接过程中发现蓝牙连接断开="+ elapsed + cancelled);
                    	if (reconnect){
                    		// Returns the unspent part of the slice. With waitMs 1500, a drop seen
                    		// at elapsed 1000 and 8500 left, the budget becomes 1500 - 1000 + 8500
                    		// = 9000.
                    		timeoutMs = waitMs - elapsed + timeoutMs;
                    	}
                    	else {
                    		// The whole budget was being waited on, so the elapsed time is
                    		// charged: 10000 with a drop at 2000 leaves 8000 for the next run.
                    		timeoutMs -= elapsed;
                    	}
                        if (!cancelled){
        					// The resubmitted run reuses the GATT still stored in gatts, so it
        					// takes the gatt.connect() path with a reconnect wait.
        					executor.submit(this);
        					return;
                        }
                        reportResult(callback, gatt);
                        broadcast(ACTION_GATT_DISCONNECTED, address);
        				return;
        			}
                }

                // Counted only when a wait runs out, and each count lengthens the next reconnect
                // slice by one second.
                connectRetries.put(address, retryCount + 1);
                if (reconnect){
                	Logger.error("=======================QAQ11111111111===================");
                	// Closing removes the GATT from gatts, so the resubmitted run opens a new one
                	// with connectGatt and waits on the rest of the budget with reconnect off.
                	closeGatt(address);
                	try {
						Thread.sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

                	// Example: a budget of 1000 ms with no retries first falls to -500 when the
                	// 1500 ms slice is taken, then to -3500 here. The next run skips the timed
                	// wait and ends in handleTimeout.
                	timeoutMs -= 3 * 1000;
                    if (!cancelled){
                        executor.submit(this);
                    } else {
                    	reportResult(callback, gatt);
                    	broadcast(ACTION_GATT_DISCONNECTED, address);
                    }

                    Logger.debug("连接失败，重连");
                	return; 
				}

                // Reached only when a wait on a newly opened GATT (reconnect off) has expired.
                handleTimeout(callback);
                return;
            }
            // A negative budget left by earlier runs means the time is already used up. A budget
            // of exactly zero, or one above 300000 ms, passes neither test, and the run ends with
            // no report.
            if (timeoutMs < 0) {
                handleTimeout(callback);
            }
        }

        /**
         * Ends an attempt that ran out of time. It drops the GATT, pauses 3 s on the pool thread,
         * resets the address to disconnected with no retries, and then reports through the
         * broadcast and onConnectTimeout, which gets the state just set, 0.
         */
        private void handleTimeout(GattCallback callback) {
            Logger.debug("连接超时");
            // closeGatt removes the state entry, and the setConnectionState call below then
            // records 0 so the entry is not left missing.
            closeGatt(address);
            try {
            	Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The retry count resets so a later connect starts with the shortest reconnect wait,
            // and isConnecting reports false again.
            connectRetries.put(address, 0);
            timingOut.put(address, false);
            setConnectionState(address, BluetoothGatt.STATE_DISCONNECTED);
            broadcast(ACTION_GATT_CONN_TIMEOUT, address);

            if (callback != null) {
                callback.onConnectTimeout(getConnectionState(address));
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }
        }

        /**
         * 通知回调已断开，并复位取消标志
         */
        private void reportResult(GattCallback callback, BluetoothGatt gatt) {
            // Used on every cancelled path. It reports status 0 with STATE_DISCONNECTED whether or
            // not a link had been made, and each caller then broadcasts ACTION_GATT_DISCONNECTED.
            if (callback != null) {
                callback.onConnectionStateChange2(gatt, 0, BluetoothGatt.STATE_DISCONNECTED);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }

            // The flag is cleared so the same task can run again if it is resubmitted after a
            // cancel; the attempt has ended, so isConnecting reports false again.
            cancelled = false;
            timingOut.put(address, false);
        }

        public void cancel(){
            // Takes effect at the next check, which happens before the GATT call in tryConnect or
            // within 500 ms in waitForConnection. A task in a 3 s pause sees it only after the
            // pause ends.
            cancelled = true;
        }

        /**
         * 连接蓝牙，已有GATT时直接复用
         */
        public Boolean tryConnect() {
            // The path depends on whether gatts holds a GATT for the address. The reuse path calls
            // gatt.connect() and waits with reconnect on; the other path makes a new GATT with its
            // own GattEventHandler and waits with reconnect off. The returned Boolean only reaches
            // the executor's Future, which connect does not keep.
            Boolean result;
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            if (device != null) {
                GattCallback callback = callbacks.get(address);
                BluetoothGatt gatt = gatts.get(address);
                if (gatts.containsKey(address) == true && gatt != null){
                    Logger.debug(logTag, "连接蓝牙时，发现一个已经存在的GATT！直接用已经存在的GATT连接，因为系统限制了GATT的连接数");
                    if (cancelled){
                        reportResult(callback, gatt);
                        broadcast(ACTION_GATT_DISCONNECTED, address);
                        result = false;
                    } else if (gatt.connect()){
                        setConnectionState(address, BluetoothGatt.STATE_CONNECTING);
                        boolean reconnect = true;
                        waitForConnection(gatt, reconnect);
                        Logger.debug("任务：" + address + "执行结束:" + timeoutMs);
                        result = true;
                    } else {
                        Logger.warn("任务：" + address + "执行错误:gatt.connect()==false" + timeoutMs);
                        closeGatt(address);
                        result = false;
                    }
                } else if (cancelled){
                    reportResult(callback, gatt);
                    broadcast(ACTION_GATT_DISCONNECTED, address);
                    result = false;
                } else {
                    GattEventHandler gattEventHandler = new GattEventHandler(BluetoothLeService.this, address);
                    // retry becomes connectGatt's autoConnect flag.
                    gatt = device.connectGatt(BluetoothLeService.this, retry, gattEventHandler);
                    // Stored before the wait starts so that later runs and closeGatt find this
                    // GATT.
                    gatts.put(address, gatt);
                    setConnectionState(address, BluetoothGatt.STATE_CONNECTING);
                    boolean reconnect = false;
                    waitForConnection(gatt, reconnect);
                    Logger.debug("任务：" + address + "执行结束:" + timeoutMs);
                    result = true;
                }
            } else {
                Logger.warn(logTag, "连接蓝牙失败：没找到蓝牙设备");
                result = false;
            }

            return result;
        }

        @Override
        public Object call() {
            // Callable entry point that executor.submit uses for the first run and for every
            // resubmission.
            return tryConnect();
        }
    }

    /**
     * 初始化蓝牙管理器和适配器
     */
    private boolean initialize() {
        // Each field is fetched only while it is null, so repeated calls from onBind and
        // checkBluetoothEnabled reuse the first manager and adapter. A false result leaves
        // bluetoothAdapter null, and connect then refuses to queue tasks.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger.warn(logTag, "不能初始化 BluetoothManager.");
                return false;
            }
        }

        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                Logger.warn(logTag, "不能获得 BluetoothAdapter 实例");
                return false;
            }
        }

        return true;
    }

    /**
     * 停止BLE扫描
     */
    @Deprecated
    private void stopScan(ScanCallback callback) {
        // Uses the adapter's older LeScanCallback scan API. A null callback is ignored.
        if (null != callback)
            bluetoothAdapter.stopLeScan(callback);
    }

    /**
     * 开始BLE扫描
     */
    @Deprecated
    private void startScan(ScanCallback callback) {
        if (null != callback) {
            Logger.debug(logTag, "开始扫描蓝牙");
            bluetoothAdapter.startLeScan(callback);
        }
    }

    /**
     * 获取连接状态，没有记录时返回-1
     */
    public int getConnectionState(String address) {
        // Values 0 to 2 are BluetoothProfile states written by GattEventHandler, ConnectTask and
        // disconnectGatt; 3 is this service's services-discovered state.
        return connectionStates.get(address) != null ? connectionStates.get(address) : -1;
    }

    private void setConnectionState(String address, int state){
    	Logger.info("设置连接状态=" + state);
        // Written from GATT callback, pool and client threads alike. Readers poll it, as
        // waitForConnection does every 500 ms.
        connectionStates.put(address, state);
    }

    /**
     * Read data from Bluetooth profile
     *
     * @param characteristic
     *            is the Characteristic
     *            assigned to read data from.
     */
    private void readCharacteristic(String address, BluetoothGattCharacteristic characteristic) {

        // The idle count is reset only when the reply comes back in onCharacteristicRead, not when
        // the read is requested.
        BluetoothGatt gatt = gatts.get(address);
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            Logger.warn(logTag, "readCharacter()错误：BluetoothAdapter not initialized");
            return;
        }

        // 结果由onCharacteristicRead回调
        gatt.readCharacteristic(characteristic);
    }

    /**
     * 写描述符
     *
     * @param characteristic
     *            描述符所属的特征值
     * @param value
     *            要写入的值，为空时只写入不设值
     */
    private void writeDescriptor(String address, BluetoothGattCharacteristic characteristic, String descriptorUUID, byte[] value) {
        BluetoothGatt gatt = gatts.get(address);
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            Logger.warn(logTag, "错误：BluetoothAdapter not initialized");
            return;
        }

        // UUID.fromString throws IllegalArgumentException on a malformed string, and this method
        // does not catch it.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUUID));
        if (descriptor == null) {
            Logger.warn(logTag, "错误，descriptor为null");
        } else {
            if (value != null){
                descriptor.setValue(value);
            } else {
                // With no value the descriptor is still written, carrying whatever value it
                // already held.
                Logger.warn("警告：value = null");
            }
            // The outcome comes back through onDescriptorWrite, which sets the idle count to 2.
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 设置特征值通知，并写入客户端特征配置描述符来开启或关闭通知
     *
     * @param characteristic
     *            要监听的特征值
     * @param enabled
     *            如果为真的话开启监听功能，如果为假的话关闭。
     */
	private void setNotification(String address, BluetoothGattCharacteristic characteristic, boolean enabled) {
		BluetoothGatt gatt = gatts.get(address);
		if (bluetoothAdapter == null || gatt == null || characteristic == null) {
			Logger.warn(logTag, "setCharacteristicNotification()错误：BluetoothAdapter not initialized");
			return;
		}
		
		int connStateCurrent = connectionStates.get(address);
		// Notifications are set up only after discovery (state 3), because the characteristic
		// objects come from the discovered services.
		if (connStateCurrent != STATE_SERVICES_DISCOVERED){
			Logger.warn("试图在未连接蓝牙的情况下设置监听通道:" + resolver.getText(characteristic.getUuid().toString(),
					characteristic.getUuid().toString()));
			return;
		}

		// Enabling it locally only tells the Android stack to deliver notifications. The device
		// starts sending them after the client characteristic configuration write below, whose
		// result arrives in onDescriptorWrite.
		gatt.setCharacteristicNotification(characteristic, enabled);
		// 客户端特征配置描述符
		writeDescriptor(address, characteristic, "00002902-0000-1000-8000-00805f9b34fb", enabled
				? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		Logger.debug("监听了通道：" + characteristic.getUuid().toString());
	}

    /**
     * 按服务和特征值的UUID读特征值
     */
    private void readCharacteristicByUuid(String address, String serviceUUID, String characteristicUUID) {
        // findCharacteristic receives null, so the characteristic's local value is set to null
        // before the read reply replaces it.
        BluetoothGattCharacteristic characteristic = findCharacteristic(address, serviceUUID, characteristicUUID, null);
        BluetoothGatt gatt = gatts.get(address);
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            Logger.warn(logTag, "错误：BluetoothAdapter not initialized");
            return;
        }

        readCharacteristic(address, characteristic);
    }

    /**
     * 按服务和特征值的UUID写特征值
     */
    private void writeCharacteristic(String address, String serviceUUID, String characteristicUUID, byte[] value) {
        BluetoothGatt gatt = gatts.get(address);
        if (gatt == null){
            Logger.warn(logTag, "错误：bluetoothGatt == null");
            return;
        }

        // findCharacteristic stores value in the characteristic, so the write below sends these
        // bytes. A null value reaches setValue as well.
        BluetoothGattCharacteristic characteristic = findCharacteristic(address, serviceUUID, characteristicUUID, value);
        if (bluetoothAdapter == null || characteristic == null) {
            Logger.warn(logTag, "错误：BluetoothAdapter not initialized");
            return;
        }


        // The outcome arrives in onCharacteristicWrite; until then the log line below means only
        // that the request was made.
        gatt.writeCharacteristic(characteristic);
        Logger.verbose("正在写入特征值:" + characteristicUUID + "，值=" + ByteUtils.to16s(value));
    }

    /**
     * 查找特征值并设置其值，找不到时返回null
     */
    private BluetoothGattCharacteristic findCharacteristic(String address, String serviceUUID, String characteristicUUID, byte[] value){
        BluetoothGatt gatt = gatts.get(address);
        BluetoothGattCharacteristic characteristic = null;
        if (bluetoothAdapter == null || gatt == null){
            Logger.warn(logTag, "错误：BluetoothAdapter not initialized");
            return null;
        }

        if (value == null){
            Logger.warn("注意：value=null");
        }
        // A GATT has services only after discovery, so before that point this finds no service and
        // the method returns null.
        BluetoothGattService targetService = gatt.getService(UUID.fromString(serviceUUID));
        if (null != targetService) {
            characteristic = targetService.getCharacteristic(UUID.fromString(characteristicUUID));
        } else {
            Logger.warn("获取不到服务");
        }

        if (characteristic != null) {
            // This also happens on the read paths: the given value, possibly null, replaces the
            // characteristic's local value.
            characteristic.setValue(value);
            return characteristic;
        } else {
            Logger.warn("获取不到特征值：" + characteristicUUID);
        }
        
        return null;
    }

    /**
     * 蓝牙连接
     * false: not initialized or no address given.
     *
     * @param address
     *            蓝牙设备端的地址
     * @param autoConnect
     *            是否自动重连
     * @param connectTimeoutMs 蓝牙的连接超时，单位是毫秒
     */
    private boolean connect(String address, boolean autoConnect, long connectTimeoutMs) {
        // Only queues work. The result says nothing about the link, which is reported later
        // through broadcasts and GattCallback.
        if (bluetoothAdapter == null || TextUtils.isEmpty(address)) {
            Logger.warn(logTag,
                    "警告：连接蓝牙时未初始化蓝牙 或者 没有指定地址:" + "mBluetoothAdapter=" + bluetoothAdapter + "," + "address="
                            + address);
            return false;
        }

        ConnectTask task = new ConnectTask(address, autoConnect, connectTimeoutMs);
        executor.submit(task);

        // Recorded under the address so that cancelConnect, disconnect, close and onDestroy can
        // cancel it. A newer connect overwrites the entry.
        connectTasks.put(address, task);
        return true;
    }

    /**
     * 取消连接任务并断开连接
     */
    private void disconnectGatt(String address) {
        // Cancelling first keeps a pending task from reconnecting over this disconnect.
        cancelConnect(address);
        Logger.debug("调用disconnGatt()断开连接");
        BluetoothGatt gatt = gatts.get(address);
        if (bluetoothAdapter == null || gatt == null) {
            Logger.warn(logTag, "断开连接时发现蓝牙未初始化");
            return;
        }
        gatt.disconnect();
        // Recorded as 0 at once, without waiting for onConnectionStateChange, so
        // LocalBinder.connect accepts a new request right away.
        setConnectionState(address, BluetoothGatt.STATE_DISCONNECTED);
    }
    
    /**
     * 取消已有的连接任务
     */
    private void cancelConnect(String address) {
    	ConnectTask connectTask = connectTasks.get(address);
    	if (connectTask != null){
    		// The task keeps running until it next checks its flag. Removing it from the map only
    		// stops later cancels from reaching it.
    		connectTask.cancel();
    		connectTasks.remove(address);
    	}
    }

    /**
     * 关闭gatt并清除连接状态，不调disconnect。
     */
    private void closeGatt(String address) {
		Logger.error("=======================closeGatt===================");

    	// With both entries removed, getConnectionState returns -1 afterwards and tryConnect will
    	// build a new GATT.
    	BluetoothGatt gatt = gatts.remove(address);
    	connectionStates.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * 请求读取RSSI值
     */
    private void readRssi(String address){
    	BluetoothGatt gatt = gatts.get(address);
        if (bluetoothAdapter == null || gatt == null) {
            Logger.warn(logTag, "错误：BluetoothAdapter not initialized");
            return;
        }

        // The result arrives in onReadRemoteRssi, which also resets the idle count.
        gatt.readRemoteRssi();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(logTag, "onBind()");
        // The adapter is set up here on bind, and connect, scanning and the GATT operations all
        // need it.
        initialize();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(logTag, "onUnbind()");
        // The base implementation returns false, so onRebind is not called when clients bind
        // again.
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // Bound to the looper of the thread running onCreate, which for a service is the main
        // thread.
        handler = new Handler();
        // A cached pool gives each device's ConnectTask its own thread, so one device's sleeps do
        // not hold up another device.
        executor = Executors.newCachedThreadPool();

        super.onCreate();

        //将service放在前台(并使用通知)
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        builder.setContentTitle(MyApplication.getAppContext().getString(R.string.app_name)).setContentText(MyApplication.getAppContext().getString(R.string.is_running))
                .setContentIntent(pIntent).setTicker(MyApplication.getAppContext().getString(R.string.is_running)).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true).setSmallIcon(R.drawable.ic_app);

        // Running in the foreground with notification id 1 keeps the service and its GATT links
        // alive in the background. Tapping the notification opens MainActivity.
        startForeground(1, builder.build());
    }

    @Override
    public void onDestroy() {
        Logger.debug("onDestroy()");
        // The order matters. Watchdogs and tasks are flagged first, then shutdownNow interrupts
        // the sleeping pool threads so they reach their next cancelled check, and only after that
        // are the GATTs closed.
        for (DataWatchdog watchdog : watchdogs.values()) watchdog.stopped = true;
        for (ConnectTask task : connectTasks.values()) task.cancel();
        executor.shutdownNow();
        for (BluetoothGatt gatt : gatts.values()) gatt.close();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("nStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 处理一个设备的GATT事件：更新状态、发广播并转给该设备的GattCallback
     */
    private class GattEventHandler extends BluetoothGattCallback {

    	private String address; 	
    	private WeakReference<BluetoothLeService> serviceRef;
    	
        /**
         * Created once for each new GATT in tryConnect, so every event it receives belongs to this
         * address. Broadcasts and resolver lookups go through the weak reference.
         */
        private GattEventHandler(BluetoothLeService service, String address){
        	this.address = address;
        	serviceRef = new WeakReference<BluetoothLeService>(service);
        }

        private void logCharacteristic(String log, BluetoothGattCharacteristic characteristic){
            String uuidstr = characteristic != null ? characteristic.getUuid().toString() : "UUID=NULL";
            // The resolver turns the UUID into a readable name, falling back to a label followed
            // by the raw UUID string.
            Logger.debug(log + serviceRef.get().resolver.getText(uuidstr, "未知的UUID：" + uuidstr));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic != null ? characteristic.getUuid() : null;
            byte[] data = characteristic != null ? characteristic.getValue() : null;
            logCharacteristic("特征值发生改变：值=" + ByteUtils.to16s(data), characteristic);

            // Any notification counts as data and resets the idle count to 0. It is broadcast as
            // ACTION_GATT_CHARACTERISTIC_READ, the same action as a read reply, so receivers
            // cannot tell the two apart by action.
            dataCounts.put(address, 0);
            serviceRef.get().broadcastCharacteristic(ACTION_GATT_CHARACTERISTIC_READ, address, characteristic);
            CharacteristicData cmdData = new CharacteristicData(uuid, data);
            GattCallback callback = callbacks.get(address);
            if (callback != null) {
                callback.onCharacteristicChanged2(gatt, cmdData);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic != null ? characteristic.getUuid() : null;
            byte[] data = characteristic != null ? characteristic.getValue() : null;
            // The status changes only the log text. The reset, the broadcast and the callback all
            // happen on failure too, and the callback receives the status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logCharacteristic("读特征值成功：值=" + ByteUtils.to16s(data), characteristic);

            } else {
                logCharacteristic("读特征值失败：值=" + ByteUtils.to16s(data), characteristic);
            }

            dataCounts.put(address, 0);
            serviceRef.get().broadcastCharacteristic(ACTION_GATT_CHARACTERISTIC_READ, address, characteristic);

            CharacteristicData cmdData = new CharacteristicData(uuid, data);
            GattCallback callback = callbacks.get(address);
            if (callback != null) {
                callback.onCharacteristicRead2(gatt, cmdData, status);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic != null ? characteristic.getUuid() : null;
            byte[] data = characteristic != null ? characteristic.getValue() : null;
            logCharacteristic("写特征值成功：值=" + ByteUtils.to16s(data), characteristic);

            // A write sets the idle count to 2 instead of 0, so with the default limit the
            // watchdog reports after five quiet seconds instead of seven.
            dataCounts.put(address, 2);
            serviceRef.get().broadcastCharacteristic(ACTION_GATT_CHARACTERISTIC_WRITE, address, characteristic);

            CharacteristicData cmdData = new CharacteristicData(uuid, data);
            GattCallback callback = callbacks.get(address);
            if (callback != null) {
                callback.onCharacteristicWrite2(gatt, cmdData, status);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }
        }

        /**
         * 蓝牙连接状态回调方法： 当蓝牙断开或者连接的时候系统调用这个方法
         * BluetoothProfile.STATE_CONNECTED;等于2
         * BluetoothProfile.STATE_DISCONNECTED;等于0
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	// Attempts to discover services after successful connection.
                Logger.debug(logTag, "连接上蓝牙设备:" + address); 
                // discoverServices is called inside the log argument. Removing this log line would
                // also stop discovery, and waitForConnection would then never see state 3.
                Logger.verbose(logTag, "尝试去查找远程蓝牙的服务:" + gatt.discoverServices());
                // State 2 is set after discovery has been requested, and onServicesDiscovered can
                // then move it to 3.
                setConnectionState(address, BluetoothProfile.STATE_CONNECTED);
                serviceRef.get().broadcast(ACTION_GATT_CONNECTED, address);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Recording 0 here is what makes a waiting ConnectTask resubmit itself with its
                // remaining budget.
                setConnectionState(address, BluetoothProfile.STATE_DISCONNECTED);
                serviceRef.get().broadcast(ACTION_GATT_DISCONNECTED, address);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Logger.debug(logTag, "蓝牙断开连接成功:" + address);
                } else {
                    Logger.warn(logTag, "蓝牙断开连接失败:" + address);
                }
            }

            // Forwarded for every newState, including intermediate states that change nothing
            // here.
            GattCallback callback = callbacks.get(address);
            if (callback != null) {
            	callback.onConnectionStateChange2(gatt, status, newState);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status){
            Logger.verbose("======onDescriptorRead()=====");
            Logger.debug("读到的值：" + ByteUtils.to16s(descriptor.getValue()));

            serviceRef.get().broadcastDescriptor(ACTION_GATT_DESCRIPTOR_READ, address, descriptor);

            GattCallback callback = callbacks.get(address);
            if (callback != null) {
                callback.onDescriptorRead2(gatt, descriptor, status);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }
        }
        
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status){
            Logger.verbose("onDescriptorWrite 写入的值：" + ByteUtils.to16s(descriptor.getValue()));

            // Descriptor writes, such as the configuration write from setNotification, also set
            // the idle count to 2.
            dataCounts.put(address, 2);
            serviceRef.get().broadcastDescriptor(ACTION_GATT_DESCRIPTOR_WRITE, address, descriptor);

            GattCallback callback = callbacks.get(address);
            if (callback != null) {
                callback.onDescriptorWrite2(gatt, descriptor, status);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status){
            Logger.debug("======onReadRemoteRssi()====="+rssi);

            serviceRef.get().broadcastData(ACTION_GATT_RSSI_READ, address, rssi);

            GattCallback callback = callbacks.get(address);
            if (callback != null) {
                callback.onReadRemoteRssi2(gatt, rssi, status);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback接口对象等于空");
            }

            // Resetting on RSSI replies lets periodic refreshRssi calls keep an otherwise quiet
            // link from tripping the watchdog.
            dataCounts.put(address, 0);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status){
            Logger.debug("======onReliableWriteCompleted()=====");

            // Only forwarded: there is no broadcast action for reliable writes, and the idle count
            // is left unchanged.
            GattCallback callback = callbacks.get(address);
            if (callback != null) {
                callback.onReliableWriteCompleted2(gatt, status);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }
        }

        /**
         * 发现服务后更新连接状态，并启动数据看门狗
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.debug(logTag, "找到了蓝牙服务");
                // State 3 is the success signal that waitForConnection polls for. Clearing
                // timingOut below also makes isConnecting return false at once.
                setConnectionState(address, STATE_SERVICES_DISCOVERED);
                serviceRef.get().broadcast(ACTION_GATT_SERVICES_DISCOVERED, address);

                timingOut.put(address, false);
            } else {
                // A failed discovery leaves the state at 2, so a waiting task keeps polling until
                // its wait ends.
                Logger.warn(logTag, "没有找到蓝牙服务，查找状态是: " + status);
            }

            GattCallback callback = callbacks.get(address);
            if (callback != null) {
                callback.onServicesDiscovered2(gatt, status);
            } else {
                Logger.warn("蓝牙连接回调出错，IBluetoothGattCallback 接口对象等于空");
            }

            // A watchdog starts on every discovery result, success or not, and stops the one it
            // replaces.
            DataWatchdog dw = new DataWatchdog(address);
            // put returns the previous watchdog for the address, and that watchdog is stopped so
            // that only one counts per device.
            DataWatchdog old = watchdogs.put(address, dw);
            if (old != null){
                old.stopped = true;
            }
            new Thread(dw).start();
        }
    }

    public int getDataCount(String address) {
        // Returns -1 for an address with no entry, so a watchdog started without a connect call
        // begins one tick lower.
        return dataCounts.get(address) != null ? dataCounts.get(address) : -1;
    }

    public int getNoDataLimit(String address) {
        // Falls back to NO_DATA_LIMIT (6 seconds) when noDataLimits has no entry for the address.
        return noDataLimits.get(address) != null ? noDataLimits.get(address) : NO_DATA_LIMIT;
    }

    /**
     * 获取连接重试次数，没有记录时返回0
     */
    public int getRetryCount(String address){
        // Sets the reconnect wait length in waitForConnection. Each expired wait adds one, and a
        // timeout or a new connect resets it to 0.
        return connectRetries.get(address) != null ? connectRetries.get(address) : 0;
    }
}
