// Stand-in for FastBle (com.clj.fastble) — no registry serves it; only what com.pelralia.iot.ble calls, written from those callers.
package com.clj.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Shared BLE central over android.bluetooth: LE scan with a timeout, one GATT link per device (keyed
 * by MAC), notify / write / read / MTU on a link. Every callback is delivered on the main thread.
 */
@SuppressLint("MissingPermission")
public class BleManager {

    /** Client Characteristic Configuration descriptor, written to switch notifications on. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Packet size of a split write (default ATT payload). */
    private static final int SPLIT_WRITE_SIZE = 20;

    private static final BleManager INSTANCE = new BleManager();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();

    private ScanCallback platformScanCallback;
    private BleScanCallback scanCallback;
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan(true);
        }
    };

    private final Map<String, Connection> connections = new HashMap<>();

    private BleManager() {
    }

    public synchronized void init(Application app) {
        if (app == null) return;
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public synchronized void initScanRule(BleScanRuleConfig config) {
        if (config != null) scanRuleConfig = config;
    }

    public boolean isSupportBle() {
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private synchronized Handler handler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private void post(Runnable runnable) {
        handler().post(runnable);
    }

    //region scan

    /**
     * Starts an LE scan; when the scan rule's timeout is up (or the platform scan fails) it stops and
     * onScanFinished gets every device seen. A running scan is cancelled first.
     */
    public void scan(final BleScanCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleScanCallback can not be Null!");
        // A scan that is already running is cancelled and replaced here, and it gets no
        // onScanFinished. FastBle instead leaves the running scan alone and answers the new call
        // with onScanStarted(false).
        cancelScan();
        synchronized (this) {
            BluetoothLeScanner scanner = isBlueEnable() ? bluetoothAdapter.getBluetoothLeScanner() : null;
            if (scanner == null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanStarted(false);
                    }
                });
                return;
            }
            scanResults.clear();
            final ScanCallback platform = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onFound(this, result.getDevice());
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results) onFound(this, result.getDevice());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    boolean current;
                    synchronized (BleManager.this) {
                        current = platformScanCallback == this;
                    }
                    if (current) stopScan(true);
                }
            };
            try {
                // The scan passes no filters, and only the scan rule's timeout is used. FastBle
                // also filters results by the rule's service UUIDs, device names and MAC.
                scanner.startScan(platform);
            } catch (RuntimeException e) { // SecurityException without permission, IllegalStateException when off
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanStarted(false);
                    }
                });
                return;
            }
            platformScanCallback = platform;
            scanCallback = callback;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(true);
                }
            });
            long timeOut = scanRuleConfig.getScanTimeOut();
            if (timeOut > 0) handler().postDelayed(scanTimeout, timeOut);
        }
    }

    private void onFound(final ScanCallback from, final BluetoothDevice device) {
        if (device == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                BleScanCallback callback;
                BleDevice bleDevice;
                synchronized (BleManager.this) {
                    if (platformScanCallback != from || scanResults.containsKey(device.getAddress())) return;
                    bleDevice = new BleDevice(device);
                    scanResults.put(device.getAddress(), bleDevice);
                    callback = scanCallback;
                }
                callback.onScanning(bleDevice);
            }
        });
    }

    /** Stops the running scan (if any); the caller asked for it, so onScanFinished is not called. */
    public void cancelScan() {
        stopScan(false);
    }

    private void stopScan(boolean report) {
        final BleScanCallback callback;
        final List<BleDevice> found;
        synchronized (this) {
            handler().removeCallbacks(scanTimeout);
            ScanCallback platform = platformScanCallback;
            callback = scanCallback;
            if (platform == null) return;
            platformScanCallback = null;
            scanCallback = null;
            found = new ArrayList<>(scanResults.values());
            try {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null) scanner.stopScan(platform);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (!report) return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished(found);
            }
        });
    }

    //endregion

    //region connection

    public BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleGattCallback can not be Null!");
        if (!isBlueEnable()) {
            failConnect(bleDevice, callback, "Bluetooth not enable!");
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            failConnect(bleDevice, callback, "Not Found Device Exception Occurred!");
            return null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
            }
        });
        synchronized (this) {
            // No connect timeout is armed and no retry is made, so a connect that gets no answer
            // waits on the platform. FastBle fails such a connect after its connect-over-time and
            // can retry it up to its reconnect count.
            Connection connection = new Connection(bleDevice, callback);
            BluetoothGatt gatt;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = bleDevice.getDevice().connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = bleDevice.getDevice().connectGatt(context, false, connection);
                }
            } catch (RuntimeException e) {
                gatt = null;
            }
            if (gatt == null) {
                failConnect(bleDevice, callback, "GATT connect exception occurred!");
                return null;
            }
            connection.gatt = gatt;
            connections.put(bleDevice.getMac(), connection);
            return gatt;
        }
    }

    private void failConnect(final BleDevice bleDevice, final BleGattCallback callback, String msg) {
        final BleException exception = new BleException(BleException.ERROR_CODE_OTHER, msg);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectFail(bleDevice, exception);
            }
        });
    }

    /**
     * Drops the link on our side. A live link reports onDisConnected(true, ...) when the stack confirms;
     * a connect still in progress is abandoned at once and reported the same way.
     */
    public void disconnect(BleDevice bleDevice) {
        if (bleDevice == null) return;
        final Connection connection;
        final boolean connected;
        synchronized (this) {
            connection = connections.get(bleDevice.getMac());
            if (connection == null || connection.gatt == null) return;
            connection.activeDisconnect = true;
            connected = connection.connected;
            try {
                connection.gatt.disconnect();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (connected) return;
            connections.remove(bleDevice.getMac());
            connection.closeGatt();
        }
        post(new Runnable() {
            @Override
            public void run() {
                BleGattCallback callback = connection.gattCallback;
                if (callback != null) {
                    callback.onDisConnected(true, connection.bleDevice, connection.gatt, BluetoothGatt.GATT_SUCCESS);
                }
            }
        });
    }

    /** Stops sending this device's connection events to the BleGattCallback given to connect. */
    public synchronized void removeConnectGattCallback(BleDevice bleDevice) {
        if (bleDevice == null) return;
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null) connection.gattCallback = null;
    }

    public synchronized List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.connected) list.add(connection.bleDevice);
        }
        return list;
    }

    /** Cancels the scan and closes every link without further callbacks. */
    public void destroy() {
        cancelScan();
        synchronized (this) {
            for (Connection connection : connections.values()) {
                connection.gattCallback = null;
                try {
                    connection.gatt.disconnect();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                connection.closeGatt();
            }
            connections.clear();
        }
    }

    //endregion

    //region operations on a connected device

    private synchronized Connection connected(BleDevice bleDevice) {
        if (bleDevice == null) return null;
        Connection connection = connections.get(bleDevice.getMac());
        return connection != null && connection.connected ? connection : null;
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, String service, String characteristic) {
        BluetoothGattService gattService;
        try {
            gattService = gatt.getService(UUID.fromString(service));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (gattService == null) return null;
        try {
            return gattService.getCharacteristic(UUID.fromString(characteristic));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BleException error(String msg) {
        return new BleException(BleException.ERROR_CODE_OTHER, msg);
    }

    /**
     * Notify, write, read and MTU requests have no operate timeout here. A request the peripheral
     * never answers keeps its callback until lost() clears it, and that callback is never called.
     * FastBle fails such a request with a timeout after its operate time.
     */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        String failure = null;
        final Connection connection = connected(bleDevice);
        if (connection == null) {
            failure = "This device not connect!";
        } else {
            synchronized (this) {
                BluetoothGattCharacteristic ch = findCharacteristic(connection.gatt, uuidService, uuidNotify);
                if (ch == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    failure = "this characteristic not support notify!";
                } else if (!connection.gatt.setCharacteristicNotification(ch, true)) {
                    failure = "gatt setCharacteristicNotification fail";
                } else {
                    BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    // When this descriptor is missing, notify is counted as on and reported as a
                    // success. FastBle instead fails the call with "descriptor equals null".
                    if (descriptor == null) {
                        // no configuration descriptor: the peripheral notifies without being asked
                        connection.notifyCallbacks.put(ch.getUuid(), callback);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNotifySuccess();
                            }
                        });
                        return;
                    }
                    connection.pendingNotify.put(ch.getUuid(), callback);
                    byte[] value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    boolean started;
                    if (Build.VERSION.SDK_INT >= 33) {
                        started = connection.gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
                    } else {
                        descriptor.setValue(value);
                        started = connection.gatt.writeDescriptor(descriptor);
                    }
                    if (!started) {
                        connection.pendingNotify.remove(ch.getUuid());
                        failure = "gatt writeDescriptor fail";
                    }
                }
            }
        }
        if (failure != null) {
            final BleException exception = error(failure);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotifyFailure(exception);
                }
            });
        }
    }

    /** Writes data; with split it goes out in 20-byte packets, one after the other. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      final BleWriteCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        String failure = null;
        final Connection connection = connected(bleDevice);
        if (data == null) {
            failure = "the data to be written is empty";
        } else if (connection == null) {
            failure = "This device not connect!";
        } else {
            synchronized (this) {
                BluetoothGattCharacteristic ch = findCharacteristic(connection.gatt, uuidService, uuidWrite);
                int props = ch == null ? 0 : ch.getProperties();
                if ((props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                    failure = "this characteristic not support write!";
                } else {
                    List<byte[]> packets = new ArrayList<>();
                    if (split && data.length > SPLIT_WRITE_SIZE) {
                        for (int i = 0; i < data.length; i += SPLIT_WRITE_SIZE) {
                            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + SPLIT_WRITE_SIZE)));
                        }
                    } else {
                        packets.add(data);
                    }
                    int writeType = (props & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                            ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                    WriteJob job = new WriteJob(ch, writeType, packets, callback);
                    connection.writeJobs.put(ch.getUuid(), job);
                    if (!connection.writeNext(job)) {
                        connection.writeJobs.remove(ch.getUuid());
                        failure = "gatt writeCharacteristic fail";
                    }
                }
            }
        }
        if (failure != null) {
            final BleException exception = error(failure);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(exception);
                }
            });
        }
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleReadCallback can not be Null!");
        String failure = null;
        final Connection connection = connected(bleDevice);
        if (connection == null) {
            failure = "This device not connect!";
        } else {
            synchronized (this) {
                BluetoothGattCharacteristic ch = findCharacteristic(connection.gatt, uuidService, uuidRead);
                if (ch == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                    failure = "this characteristic not support read!";
                } else {
                    connection.readCallbacks.put(ch.getUuid(), callback);
                    if (!connection.gatt.readCharacteristic(ch)) {
                        connection.readCallbacks.remove(ch.getUuid());
                        failure = "gatt readCharacteristic fail";
                    }
                }
            }
        }
        if (failure != null) {
            final BleException exception = error(failure);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onReadFailure(exception);
                }
            });
        }
    }

    public void setMtu(BleDevice bleDevice, int mtu, final BleMtuChangedCallback callback) {
        if (callback == null) throw new IllegalArgumentException("BleMtuChangedCallback can not be Null!");
        String failure = null;
        final Connection connection = connected(bleDevice);
        if (connection == null) {
            failure = "This device not connect!";
        } else {
            synchronized (this) {
                connection.mtuCallback = callback;
                // The requested MTU goes to the platform unchecked. FastBle first rejects values
                // above 512 or below 23 through onSetMTUFailure.
                if (!connection.gatt.requestMtu(mtu)) {
                    connection.mtuCallback = null;
                    failure = "gatt requestMtu fail";
                }
            }
        }
        if (failure != null) {
            final BleException exception = error(failure);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSetMTUFailure(exception);
                }
            });
        }
    }

    //endregion

    private static final class WriteJob {
        final BluetoothGattCharacteristic characteristic;
        final int writeType;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        int sent = 0;

        WriteJob(BluetoothGattCharacteristic characteristic, int writeType, List<byte[]> packets,
                 BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.writeType = writeType;
            this.packets = packets;
            this.callback = callback;
        }
    }

    /** One GATT link and the operations waiting for their results on it. */
    private final class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        volatile BleGattCallback gattCallback;
        BluetoothGatt gatt;
        boolean connected = false;
        boolean activeDisconnect = false;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Map<UUID, BleNotifyCallback> pendingNotify = new HashMap<>();
        final Map<UUID, BleReadCallback> readCallbacks = new HashMap<>();
        final Map<UUID, WriteJob> writeJobs = new HashMap<>();
        BleMtuChangedCallback mtuCallback;

        Connection(BleDevice bleDevice, BleGattCallback gattCallback) {
            this.bleDevice = bleDevice;
            this.gattCallback = gattCallback;
        }

        void closeGatt() {
            try {
                gatt.close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        /** Sends the job's next packet; false when the stack refused it. */
        boolean writeNext(WriteJob job) {
            byte[] packet = job.packets.get(job.sent);
            if (Build.VERSION.SDK_INT >= 33) {
                return gatt.writeCharacteristic(job.characteristic, packet, job.writeType) == BluetoothStatusCodes.SUCCESS;
            }
            job.characteristic.setWriteType(job.writeType);
            job.characteristic.setValue(packet);
            return gatt.writeCharacteristic(job.characteristic);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        boolean discovering;
                        synchronized (BleManager.this) {
                            discovering = connections.get(bleDevice.getMac()) == Connection.this && g.discoverServices();
                        }
                        if (!discovering) lost(g, status);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        lost(g, status);
                    }
                }
            });
        }

        /** The link is gone (or could not be set up): close it and tell the connect callback how. */
        private void lost(BluetoothGatt g, int status) {
            boolean wasConnected;
            synchronized (BleManager.this) {
                if (connections.get(bleDevice.getMac()) == Connection.this) connections.remove(bleDevice.getMac());
                wasConnected = connected;
                connected = false;
                notifyCallbacks.clear();
                pendingNotify.clear();
                readCallbacks.clear();
                writeJobs.clear();
                mtuCallback = null;
                closeGatt();
            }
            BleGattCallback callback = gattCallback;
            gattCallback = null;
            if (callback == null) return;
            if (activeDisconnect) {
                callback.onDisConnected(true, bleDevice, g, status);
            } else if (wasConnected) {
                callback.onDisConnected(false, bleDevice, g, status);
            } else {
                callback.onConnectFail(bleDevice,
                        new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status=" + status));
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        try {
                            g.disconnect();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        lost(g, status);
                        return;
                    }
                    synchronized (BleManager.this) {
                        if (connections.get(bleDevice.getMac()) != Connection.this) return;
                        connected = true;
                    }
                    BleGattCallback callback = gattCallback;
                    if (callback != null) callback.onConnectSuccess(bleDevice, g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            if (!CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) return;
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback callback;
                    synchronized (BleManager.this) {
                        callback = pendingNotify.remove(uuid);
                        if (callback != null && status == BluetoothGatt.GATT_SUCCESS) notifyCallbacks.put(uuid, callback);
                    }
                    if (callback == null) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onNotifySuccess();
                    } else {
                        callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT,
                                "Gatt Exception Occurred! status=" + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic.getUuid(), value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic.getUuid(), characteristic.getValue());
        }

        private void changed(final UUID uuid, byte[] value) {
            final byte[] data = value == null ? new byte[0] : value.clone();
            post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback callback;
                    synchronized (BleManager.this) {
                        callback = notifyCallbacks.get(uuid);
                    }
                    if (callback != null) callback.onCharacteristicChanged(data);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            final UUID uuid = characteristic.getUuid();
            post(new Runnable() {
                @Override
                public void run() {
                    WriteJob job;
                    boolean more = false;
                    boolean refused = false;
                    synchronized (BleManager.this) {
                        job = writeJobs.get(uuid);
                        if (job == null) return;
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            job.sent++;
                            more = job.sent < job.packets.size();
                            if (more && connected) {
                                refused = !writeNext(job);
                            } else if (more) {
                                refused = true;
                            }
                            if (!more || refused) writeJobs.remove(uuid);
                        } else {
                            writeJobs.remove(uuid);
                        }
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        job.callback.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT,
                                "Gatt Exception Occurred! status=" + status));
                        return;
                    }
                    job.callback.onWriteSuccess(job.sent, job.packets.size(), job.packets.get(job.sent - 1));
                    if (refused) job.callback.onWriteFailure(error("gatt writeCharacteristic fail"));
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
                                         int status) {
            read(characteristic.getUuid(), value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            read(characteristic.getUuid(), characteristic.getValue(), status);
        }

        private void read(final UUID uuid, byte[] value, final int status) {
            final byte[] data = value == null ? new byte[0] : value.clone();
            post(new Runnable() {
                @Override
                public void run() {
                    BleReadCallback callback;
                    synchronized (BleManager.this) {
                        callback = readCallbacks.remove(uuid);
                    }
                    if (callback == null) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onReadSuccess(data);
                    } else {
                        callback.onReadFailure(new BleException(BleException.ERROR_CODE_GATT,
                                "Gatt Exception Occurred! status=" + status));
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, final int mtu, final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    BleMtuChangedCallback callback;
                    synchronized (BleManager.this) {
                        callback = mtuCallback;
                        mtuCallback = null;
                    }
                    if (callback == null) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onMtuChanged(mtu);
                    } else {
                        callback.onSetMTUFailure(new BleException(BleException.ERROR_CODE_GATT,
                                "Gatt Exception Occurred! status=" + status));
                    }
                }
            });
        }
    }
}
