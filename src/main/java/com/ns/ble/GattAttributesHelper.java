/*
 * Connects app code to a bound BluetoothLeService and relays its Bluetooth GATT events for each
 * device. init starts and binds the service, and onServiceConnected stores the LocalBinder in the
 * static gattService that every other method calls through, so nothing works until that
 * asynchronous bind completes. connect registers one callback per device address. The callback
 * forwards events to a GattEventListener, schedules new attempts after a timeout or disconnect
 * while auto-reconnect is on, and after service discovery runs a timed series of notify, read and
 * indicate requests. Per-address state lives in the static retryCounts map and in the singleton's
 * autoReconnect and reconnectDelays maps.
 */
package com.ns.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.welnolin.util.ByteUtil;
import com.talreza.dao.BleDeviceDao;
import com.talreza.generalutil.Logger;
import com.talreza.generalutil.StorageUtil;
import com.talreza.model.BleDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GattAttributesHelper {
    /**
     * Set only in onServiceConnected, so callers must wait for the bind to finish; of the methods
     * that use it, only connect checks it for null first.
     */
    private static BluetoothLeService.LocalBinder gattService;
    private static Context appContext;
    private static final CharacteristicDescriptions descriptions = new CharacteristicDescriptions();
    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * every delayed reconnect posted through it runs on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Consecutive timeout count per address, shared by every callback: connect and a completed
     * service discovery reset it to 0, and onConnectTimeout stops scheduling retries once it
     * reaches 15000.
     */
    private static HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();
    /**
     * Held in one static field because unbindService must receive the same ServiceConnection
     * instance that bindService registered.
     */
    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only when the service hands back its LocalBinder in the same process;
            // the service is then given the description table to use as its resolver.
            gattService = (BluetoothLeService.LocalBinder) binder;
            gattService.setResolver(descriptions);
            Logger.info("ImhereGattAttributesHelper", "成功绑定到蓝牙服务");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.warn("ImhereGattAttributesHelper", "蓝牙服务断开");
        }
    };
    /**
     * Per-address flag read by the callbacks built in connect; a missing entry counts as false.
     */
    private HashMap<String, Boolean> autoReconnect = new HashMap(10);
    /**
     * Per-address delay in milliseconds before reconnecting after a disconnect; a missing entry
     * yields 0, so the reconnect is posted with no delay.
     */
    private HashMap<String, Long> reconnectDelays = new HashMap(10);

    /**
     * @return the gattService
     */
    public static BluetoothLeService.LocalBinder getService() {
        return gattService;
    }

    /**
     * gattService becomes usable only later, when onServiceConnected is called on the main thread.
     */
    public static void init(Context context) {
        appContext = context;
        startAndBind(context);
    }

    /**
     * Returns the one lazily created instance, so the per-address maps are shared by all callers.
     */
    public static GattAttributesHelper getInstance() {
        return Holder.instance;
    }

    private GattAttributesHelper() {
    }

    public static void startAndBind(Context context) {
        // Starting before binding keeps the service running after unbindService, since a started
        // service lives until it is stopped.
        startService(context);
        bindService(context);
    }

    public static void bindService(Context context) {
        Intent gattServiceIntent = new Intent(context,
                BluetoothLeService.class);
        context.bindService(gattServiceIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context) {
        // Context.unbindService throws IllegalArgumentException if this connection is not
        // currently bound.
        context.unbindService(serviceConnection);
    }

    public static void startService(Context context) {
        Intent startIntent = new Intent(context, BluetoothLeService.class);
        context.startService(startIntent);
    }

    /**
     * 解码
     *
     * @param dataByte 待还原的数据
     * @param keyByte 秘钥
     */
    public byte decodeByte(byte dataByte, byte keyByte) {
        // The key is rotated left by one, XORed with the data, and the result is rotated right by
        // one. Example: data 0x05 with key 0x81 gives key 0x03, then 0x05 ^ 0x03 = 0x06, which
        // rotates right to 0x03.
        return (byte) rotateRight((byte) (dataByte ^ rotateLeft(keyByte, 1)), 1);
    }

    /**
     * 循环左移
     *
     * @param b 待左移的字节
     * @param bits 需要移的位
     */
    public byte rotateLeft(byte b, int bits) {
        if (bits != 0) {
            // & binds tighter than |, so only the right-shifted part is masked, which drops its
            // sign-extended bits. Example: 0x81 by 1 gives (0x81 << 1) cast to 0x02, and (b >> 7)
            // & 1 = 1, so the result is 0x03.
            return (byte) ((b << bits) | (b >> (8 - bits)) & (127 >> (7 - bits)));
        } else {
            return b;
        }
    }

    /**
     * 读到的第一字节
     *
     * @return 失败时-1
     */
    public int readFirstByte(byte[] data) {
        if (data == null || data.length == 0) {
            Logger.error("读信息出错：data = null");
            return -1;
        } else {
            Logger.debug("" + data[0]);
            // data[0] is sign-extended, so results lie in -128..127.
            return data[0];
        }
    }

    /**
     * 连接到设备
     */
    public void connect(final String nodeId, final long timeoutMs,
                        final GattEventListener listener) {
        // Before the bind completes, only a warning is logged and no connection is attempted.
        if (gattService == null) {
            Logger.warn("");
        } else {
            // Resets the recorded state, sets the retry counter to 0 and turns auto-reconnect on,
            // so every call to connect starts a fresh retry cycle.
            gattService.setConnectionState(nodeId,
                    BluetoothProfile.STATE_DISCONNECTED);
            retryCounts.put(nodeId, Integer.valueOf(0));
            setAutoReconnect(nodeId, true);
            final String address = nodeId;
            final long timeout = timeoutMs;
            // The callback captures address, timeout and listener, and passes itself to every
            // retry, so all attempts report to the same listener.
            final BluetoothLeService.GattCallback callback = new BluetoothLeService.GattCallback() {
                @Override
                public void onConnectTimeout(int connectionState) {
                    Integer failedCount;
                    // No entry yet counts as zero earlier timeouts.
                    if (retryCounts.get(address) == null) {
                        failedCount = Integer.valueOf(0);
                    } else {
                        failedCount = retryCounts.get(address);
                    }
                    Integer retryCount = Integer.valueOf(failedCount
                            .intValue() + 1);
                    retryCounts.put(address, retryCount);
                    Logger.info("连接超时：次数=" + retryCount + "" + connectionState);
                    if (isAutoReconnect(address)) {
                        // Example: after the first timeout retryCount is 1, so a retry is posted
                        // 1000 ms later. The listener below is told of every timeout, whether or
                        // not a retry was scheduled.
                        if (retryCount.intValue() < 15000) {
                            final BluetoothLeService.GattCallback gattCallback = this;
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    gattService.connect(address, timeout, false, gattCallback);
                                }
                            }, 1000L);
                        }
                    }
                    if (listener != null) {
                        listener.onConnectTimeout(connectionState);
                    }
                }

                @Override
                public void onReadRemoteRssi2(BluetoothGatt gatt, int rssi,
                                              int errorId) {
                    // The listener gets the reading before the cached device is updated; devices
                    // missing from the DAO cache are not updated.
                    if (listener != null) {
                        listener.onReadRemoteRssi(gatt, rssi, errorId);
                    }
                    BleDevice device = BleDeviceDao.getInstance().getFromCache(
                            address);
                    if (device != null) {
                        device.setRssi(rssi);
                        if (device.isRssiLogEnabled) {
                            // rssiLog acts as a ring buffer: an index outside 0..length-1 is reset
                            // to 0 before the write. For example, with a 10-slot array the 11th
                            // reading overwrites slot 0.
                            if (device.rssiLogCount < 0
                                    || device.rssiLogCount >= device.rssiLog.length) {
                                device.rssiLogCount = 0;
                            }
                            device.rssiLog[(device.rssiLogCount++)] = "" + rssi;
                        }
                        device.isRssiDumpEnabled = false;
                        if (device.isRssiDumpEnabled) {
                            if (device.rssiDumpCount < 0) {
                                device.rssiDumpCount = 0;
                            }
                            if (device.rssiDumpCount >= device.rssiDump.length) {
                                device.rssiDumpCount = 0;
                                device.isRssiDumpEnabled = false;
                                new Thread(new Runnable() {
                                    public void run() {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss", Locale.getDefault());
                                        String push = sdf.format(new Date());

                                        String data = "";
                                        int emptyCount = 0;
                                        for (String s : device.rssiDump) {
                                            if (TextUtils.isEmpty(s)) {
                                                emptyCount++;
                                            }
                                            if (emptyCount >= 3) {
                                                break;
                                            }
                                            data = data + s + "\r\n";
                                        }
                                        try {
                                            FileOutputStream fout = new FileOutputStream(
                                                    StorageUtil.getLogDir().getAbsoluteFile() + File.separator + "" + device.getMacAddress().replace(":", "-") + ".txt", true);
                                            OutputStreamWriter osw = new OutputStreamWriter(fout, "UTF-8");
                                            osw.write(data);
                                            osw.flush();
                                            osw.close();
                                            fout.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            device.isClosed = false;
                                            device.rssiDump = null;
                                            device.rssiDump = new String[600];
                                            device.rssiDumpCount = 0;
                                            device.isRssiDumpEnabled = true;
                                        }
                                    }
                                }).start();
                            }
                            device.rssiDump[(device.rssiDumpCount++)] = "" + rssi;
                        }
                    }
                }

                @Override
                public void onServicesDiscovered2(BluetoothGatt gatt,
                                                  int errorId) {
                    // A completed discovery counts as a successful connection, so the timeout
                    // counter starts over.
                    retryCounts.put(address, Integer.valueOf(0));
                    Logger.verbose("");
                    // Runs on its own thread because it sleeps. Android's BluetoothGatt handles
                    // one outstanding operation at a time, so the 700, 700, 700 and 1500 ms pauses
                    // (about 3.6 s in all) space the requests apart.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                enableNotify(address);
                                Thread.sleep(700L);
                                readCharacteristic(address);
                                Thread.sleep(700L);
                                readAlternate(address);
                                Thread.sleep(700L);
                                enableIndicate(address);
                                Thread.sleep(1500L);
                                GattAttributesHelper.this
                                        .queryDevice(address);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The listener is notified at once, while the setup series is still running on
                    // its thread.
                    if (listener != null) {
                        listener.onServicesDiscovered(gatt, errorId);
                    }
                }

                @Override
                public void onDescriptorRead2(BluetoothGatt gatt,
                                              BluetoothGattDescriptor descriptor, int errorId) {
                    if (listener != null) {
                        listener.onDescriptorRead(gatt, descriptor, errorId);
                    }
                }

                @Override
                public void onCharacteristicChanged2(BluetoothGatt gatt,
                                                     BluetoothLeService.CharacteristicData data) {
                    Logger.debug("" + ByteUtil.bytesToString(data.getValue()));
                    if (listener != null) {
                        // Notifications and indications from the device reach the listener as
                        // onPacketReceived.
                        listener.onPacketReceived(gatt, data);
                    }
                }

                @Override
                public void onCharacteristicWrite2(BluetoothGatt gatt,
                                                   BluetoothLeService.CharacteristicData dp, int errorId) {
                    // The status only picks the log level; it is forwarded to the listener either
                    // way.
                    if (errorId == BluetoothGatt.GATT_SUCCESS) {
                        Logger.verbose("");
                    } else {
                        Logger.info("");
                    }
                    if (listener != null) {
                        listener.onPacketSent(gatt, dp, errorId);
                    }
                }

                @Override
                public void onConnectionStateChange2(BluetoothGatt gatt,
                                                     int errorId, int newState) {
                    // A reconnect is scheduled only when the link dropped, auto-reconnect is on
                    // and the service is not already connecting, so a second attempt is not
                    // started while one is still in progress.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Logger.verbose("==BluetoothLeService.STATE_CONNECTED==");
                    } else if ((newState == BluetoothProfile.STATE_DISCONNECTED)
                            && (isAutoReconnect(address))
                            && !(gattService.isConnecting(address))) {
                        final BluetoothLeService.GattCallback gattCallback = this;
                        // The delay comes from getReconnectDelay, which is 0 unless a delay was
                        // stored for the address.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Logger.info("");
                                gattService.connect(address, timeout, false, gattCallback);
                            }
                        }, getReconnectDelay(address));
                    }
                    if (listener != null) {
                        listener.onConnectionStateChange(gatt, errorId, newState);
                    }
                }

                @Override
                public void onReliableWriteCompleted2(BluetoothGatt gatt, int errorId) {
                    if (listener != null) {
                        listener.onReliableWriteCompleted(gatt, errorId);
                    }
                }

                @Override
                public void onCharacteristicRead2(BluetoothGatt gatt,
                                                  BluetoothLeService.CharacteristicData dp, int errorId) {
                    // Results of explicit reads reach the listener as onPacketReceivedStatus,
                    // separate from notifications.
                    if (listener != null) {
                        listener.onPacketReceivedStatus(gatt, dp,
                                errorId);
                    }
                }

                @Override
                public void onDescriptorWrite2(BluetoothGatt gatt,
                                               BluetoothGattDescriptor descriptor, int errorId) {
                    Logger.verbose("");
                    if (listener != null) {
                        listener.onDescriptorWrite(gatt, descriptor, errorId);
                    }
                }

                @Override
                public void onNoData() {
                }
            };
            // First attempt; every later attempt reuses the same callback.
            gattService.connect(nodeId, timeoutMs, false, callback);
        }
    }

    /**
     * 写数据给设备
     */
    public void writeData(String nodeId, String command) {
        gattService.writeCharacteristic(nodeId, "",
                command, new byte[] {});

    }

    public void setAutoReconnect(String nodeId, boolean reconnect) {
        // Setting false stops the callbacks from scheduling new attempts, but retries already
        // posted to the handler still run.
        autoReconnect.put(nodeId, Boolean.valueOf(reconnect));
    }

    /**
     * 判断是否自动连接
     *
     * @param address 设备地址
     * @return true是
     */
    public boolean isAutoReconnect(String address) {
        if (autoReconnect.get(address) != null) {
            return autoReconnect.get(address).booleanValue();
        } else {
            return false;
        }
    }

    /**
     * 循环右移
     *
     * @param b 待右移的字节
     * @param bits 需要移的位
     */
    public byte rotateRight(byte b, int bits) {
        byte resByte = b;
        if (bits != 0) {
            // The mask 127 >> (bits - 1) keeps only the 8 - bits low bits of b >> bits. Example:
            // 0x06 by 1 gives (0x06 << 7) cast to 0x00 and (0x06 >> 1) & 0x7F = 3, so 0x03;
            // likewise 0x03 becomes 0x81.
            resByte = (byte) ((b << (8 - bits)) | (b >> (bits))
                    & (127 >> (bits - 1)));
        }
        return resByte;
    }

    /**
     * 读到的数据
     *
     * @return 失败时-1
     */
    public int decodeFrame(byte[] data) {
        int result = -1;
        if (data == null) {
            Logger.error("读信息出错：data = null");
            return -1;
        } else {
            // At least five bytes are needed: byte 2 is decoded with byte 4 as the key. For
            // example, 0x05 at index 2 and 0x81 at index 4 give 3. The decoded byte is signed, so
            // results lie in -128..127.
            if (data.length > 4) {// 收到的数据长度大于合法长度才处理
                byte data1 = data[2];
                byte data2 = data[4];
                result = decodeByte(data1, data2);
            } else {
                Logger.warn("读到数据长度不对：" + data.length);
            }
        }
        return result;
    }

    public long getReconnectDelay(String nodeId) {
        // Returns 0 when no delay is stored for the address.
        return reconnectDelays.get(nodeId) != null ? reconnectDelays
                .get(nodeId).longValue() : 0L;
    }

    public String readVersion(byte[] data) {
        // Each byte becomes one char by a direct cast, which suits ASCII text. Null or empty input
        // returns this default, which isVersionSupported rejects.
        String result = "v4.null";
        if (data == null) {
            Logger.error("读版本号出错：data = null");
        } else {
            if (data != null && data.length > 0) {
                StringBuilder sb = new StringBuilder(data.length);
                for (byte b : data) {
                    sb.append((char) b);
                }
                Logger.debug("读取到版本号=" + sb.toString());
                result = sb.toString();
            }
        }
        return result;
    }

    public void queryDevice(String nodeId) {
        // Sent last in the setup series that connect starts after service discovery.
        byte[] b = new byte[] {};
        gattService.writeCharacteristic(nodeId, "",
                "", b);
    }

    public void queryStatus(String nodeId) {
        byte[] b = new byte[] {};
        gattService.writeCharacteristic(nodeId, "",
                "", b);
    }

    public void queryMode(String nodeId) {
        byte[] b = new byte[] {};
        gattService.writeCharacteristic(nodeId, "",
                "", b);
    }

    public void queryFirmware(String nodeId) {
        byte[] b = new byte[] {};
        gattService.writeCharacteristic(nodeId, "",
                "", b);
    }

    public void checkCharacteristic(String nodeId) {
        byte[] b = new byte[] {};
        gattService.writeCharacteristic(nodeId, "",
                "", b);
    }

    public void sendAddress(String nodeId) {
        Logger.error("address=" + nodeId);
        byte[] b = {(byte) 0x00, (byte) 0x04};
        gattService.writeCharacteristic(nodeId, "", "", b);
    }

    public void sendConfig(String nodeId) {
        byte[] b = {(byte) 0x00, (byte) 0x10};
        gattService.writeCharacteristic(nodeId, "", "", b);
    }

    public void enableNotify(String nodeId) {
        gattService.setNotification(nodeId, "", "", true);
    }

    public void enableIndicate(String nodeId) {
        gattService.setNotification(nodeId, "", "", true);
    }

    public void readCharacteristic(String nodeId) {
        this.gattService.readCharacteristicByUuid(nodeId, "", "");
    }

    public void readAlternate(String nodeId) {
        Logger.error("");
        gattService.readCharacteristicByUuid(nodeId, "", "");
    }

    public void refreshRssi(String nodeId) {
        gattService.refreshRssi(nodeId);
    }

    public boolean isVersionSupported(String version) {
        boolean result = false;
        if (!TextUtils.isEmpty(version) && version.length() > 5) {
            // Needs more than five characters and reads characters 1 to 3 as a number. Example:
            // "v4.6.2" gives "4.6", which is 4.6 and accepted. The default "v4.null" gives "4.n",
            // which throws NumberFormatException and returns false.
            version = version.substring(1, 4);
            Logger.debug("截取到版本号=" + version);
            try {
                Double v = Double.valueOf(version);
                if (v >= 4.5) {// 过滤不支持的版本号
                    result = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void clearConnection(String nodeId) {
        gattService.close(nodeId);
    }

    /**
     * If the service then reports STATE_DISCONNECTED while auto-reconnect is still on, connect's
     * callback schedules a new attempt, so call setAutoReconnect(nodeId, false) first to keep the
     * device disconnected.
     */
    public void closeConnection(String nodeId) {
        gattService.disconnect(nodeId);
    }

    private static class Holder {
        /**
         * The JVM initializes this holder class on the first call to getInstance, which creates
         * the single instance lazily and thread-safely.
         */
        private static final GattAttributesHelper instance = new GattAttributesHelper();
    }

    /**
     * Description table given to the service as its resolver; its one instance is built in the
     * outer class's static field.
     */
    public static class CharacteristicDescriptions extends TextMap {
        /**
         * Runs after TextMap's instance initializer has filled entries, so each appendText either
         * adds a new key or joins its text after the description already stored for that key.
         */
        private CharacteristicDescriptions() {
            appendText("", "imhere的蓝牙服务的UUID:0xffa0");
            appendText("",
                    "imhere向手机发送所有指令的Characteristic:0xffac");
            appendText("",
                    "app向imhere发送[拍照结束回写：{0x00,0x80}]的Characteristic:0xffa5");
            appendText("",
                    "app向imhere发送[连接成功时，发送降低功耗指令{0x55,0xAA}]的Characteristic:0xffa5");
            appendText("",
                    "app向imhere发送[定位结束回写：{0x00,0x80}]的Characteristic:0xffa8");
            appendText("",
                    "app向imhere发送[寻找指令]的Characteristic:0xffac");
            appendText("",
                    "app向imhere发送[设备寻找手机结束回写：{0x00,0x80}]的Characteristic:0xffac");
        }

        @Override
        public String getText(String uuidString, String defaultValue) {
            // Only delegates; missing keys get the caller's default.
            return super.getText(uuidString, defaultValue);
        }
    }
}
