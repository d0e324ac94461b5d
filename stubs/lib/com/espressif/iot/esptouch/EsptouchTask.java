// Stand-in for EspTouch (com.espressif.iot.esptouch) — no registry serves it; only what the app calls (socket/EspLite, data/model/IEsptouchResults), written from those callers.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ESP-Touch (v1) provisioning in broadcast mode. The SSID, password and router BSSID are carried in
 * the LENGTHS of UDP datagrams broadcast to 255.255.255.255:7001, which a device in smart-config
 * mode can sniff without being on the network: a guide sequence of lengths 515, 514, 513, 512
 * (2 s) alternates with the data sequence (4 s). Each data byte takes three datagrams:
 * 40 + (crcHigh << 4 | dataHigh), 40 + (0x100 | index), 40 + (crcLow << 4 | dataLow), where crc is
 * the CRC-8 (Maxim, reflected polynomial 0x8C) of {data, index}. The data is
 * [total length, password length, CRC of SSID, CRC of BSSID, XOR of the rest, the IP the device should
 * answer to (255.255.255.255 in broadcast mode), password, SSID], total length = 9 + password + SSID;
 * the BSSID bytes (indexes total length ..) are interleaved every fourth data code. A device that
 * joined the Wi-Fi answers on UDP port 18266 with 11 bytes: total length, its BSSID (6), its IP (4).
 */
public class EsptouchTask {

    private static final int TARGET_PORT = 7001;
    private static final int LISTEN_PORT = 18266;
    private static final int[] GUIDE_CODES = {515, 514, 513, 512};
    private static final int EXTRA_LEN = 40;
    private static final int EXTRA_HEAD_LEN = 5;
    private static final byte[] BROADCAST_IP = {(byte) 255, (byte) 255, (byte) 255, (byte) 255};

    private static final long GUIDE_MILLIS = 2000L;
    private static final long DATA_MILLIS = 4000L;
    private static final long PACKET_INTERVAL_MILLIS = 8L;
    /** Whole time the task sends and waits for answers. */
    private static final long TOTAL_MILLIS = 58000L;

    private final byte[] ssid;
    private final byte[] bssid;
    private final byte[] password;
    private final Context context;

    private volatile IEsptouchListener listener;
    private volatile boolean interrupted = false;
    private volatile boolean done = false;
    private volatile DatagramSocket sender;
    private volatile DatagramSocket receiver;

    /**
     * @param apSsid     SSID bytes of the router
     * @param apBssid    BSSID (MAC) bytes of the router
     * @param apPassword password bytes
     * @param context    used to hold a multicast lock so the device's broadcast answer gets through
     */
    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        this.ssid = apSsid == null ? new byte[0] : apSsid;
        this.bssid = apBssid == null ? new byte[0] : apBssid;
        this.password = apPassword == null ? new byte[0] : apPassword;
        this.context = context;
    }

    /** Only broadcast sending is implemented (the app always asks for it); multicast throws. */
    public void setPackageBroadcast(boolean broadcast) {
        if (!broadcast) throw new UnsupportedOperationException("ESP-Touch multicast mode is not implemented");
    }

    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    /** Stops sending and listening; a running executeForResults returns soon after. */
    public void interrupt() {
        interrupted = true;
        done = true;
        closeQuietly(sender);
        closeQuietly(receiver);
    }

    /**
     * Sends until expectTaskResultCount devices answered (0 or less: until the time is up), the time
     * is up or interrupt() is called. Blocks the calling thread. Returns the devices that answered, or
     * one failed result when none did.
     */
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        final int expected = expectTaskResultCount <= 0 ? Integer.MAX_VALUE : expectTaskResultCount;
        final int totalLen = EXTRA_HEAD_LEN + BROADCAST_IP.length + password.length + ssid.length;
        final Map<String, IEsptouchResult> results = new LinkedHashMap<>();
        final int[] dataCodes = encode(totalLen);

        WifiManager.MulticastLock lock = acquireMulticastLock();
        Thread receiving = null;
        try {
            sender = new DatagramSocket();
            sender.setBroadcast(true);
            DatagramSocket r = new DatagramSocket(null);
            r.setReuseAddress(true);
            r.setBroadcast(true);
            r.bind(new InetSocketAddress(LISTEN_PORT));
            r.setSoTimeout(500);
            receiver = r;
            if (interrupted) return finish(results);

            receiving = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(totalLen, expected, results);
                }
            }, "esptouch-receive");
            receiving.start();

            send(dataCodes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            done = true;
            closeQuietly(sender);
            closeQuietly(receiver);
            if (receiving != null) {
                try {
                    receiving.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (lock != null && lock.isHeld()) lock.release();
        }
        return finish(results);
    }

    private List<IEsptouchResult> finish(Map<String, IEsptouchResult> results) {
        synchronized (results) {
            if (results.isEmpty()) {
                List<IEsptouchResult> fail = new ArrayList<>();
                fail.add(new EsptouchResult(false, "", null));
                return fail;
            }
            return new ArrayList<>(results.values());
        }
    }

    private void send(int[] dataCodes) throws IOException {
        // The setting esptouch.target ("host:port") sends the datagrams there instead of broadcasting
        // them (runs here: a device stand-in on this machine).
        String setting = System.getProperty("esptouch.target");
        InetAddress target = setting == null ? InetAddress.getByAddress(BROADCAST_IP)
                : InetAddress.getByName(setting.substring(0, setting.lastIndexOf(':')));
        int port = setting == null ? TARGET_PORT : Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        byte[] buffer = new byte[1024];
        Arrays.fill(buffer, (byte) '1');
        long end = System.currentTimeMillis() + TOTAL_MILLIS;
        int dataIndex = 0;
        while (!done && System.currentTimeMillis() < end) {
            long guideEnd = System.currentTimeMillis() + GUIDE_MILLIS;
            while (!done && System.currentTimeMillis() < guideEnd) {
                for (int code : GUIDE_CODES) {
                    if (done) break;
                    sender.send(new DatagramPacket(buffer, code, target, port));
                    pause();
                }
            }
            long dataEnd = System.currentTimeMillis() + DATA_MILLIS;
            while (!done && System.currentTimeMillis() < dataEnd) {
                sender.send(new DatagramPacket(buffer, dataCodes[dataIndex], target, port));
                dataIndex = (dataIndex + 1) % dataCodes.length;
                pause();
            }
        }
    }

    private void pause() {
        try {
            Thread.sleep(PACKET_INTERVAL_MILLIS);
        } catch (InterruptedException e) {
            done = true;
            Thread.currentThread().interrupt();
        }
    }

    private void receive(int totalLen, int expected, Map<String, IEsptouchResult> results) {
        byte[] buffer = new byte[64];
        while (!done) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                receiver.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) { // socket closed by finish or interrupt
                return;
            }
            if (packet.getLength() < 11 || (buffer[0] & 0xff) != (totalLen & 0xff)) continue;
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= 6; i++) sb.append(String.format("%02x", buffer[i] & 0xff));
            String deviceBssid = sb.toString();
            InetAddress ip;
            try {
                ip = InetAddress.getByAddress(Arrays.copyOfRange(buffer, 7, 11));
            } catch (IOException e) {
                ip = null;
            }
            IEsptouchResult result;
            int count;
            synchronized (results) {
                if (results.containsKey(deviceBssid)) continue;
                result = new EsptouchResult(true, deviceBssid, ip);
                results.put(deviceBssid, result);
                count = results.size();
            }
            IEsptouchListener l = listener;
            if (l != null) l.onEsptouchResultAdded(result);
            if (count >= expected) {
                done = true;
                return;
            }
        }
    }

    /** The lengths of the data datagrams, in sending order. */
    private int[] encode(int totalLen) {
        List<int[]> codes = new ArrayList<>();
        int xor = 0;
        int index = 0;
        int[] head = {totalLen, password.length, crc8(ssid), crc8(bssid)};
        for (int b : head) {
            codes.add(dataCode(b & 0xff, index++));
            xor ^= b & 0xff;
        }
        int xorIndex = index++;
        List<byte[]> rest = Arrays.asList(BROADCAST_IP, password, ssid);
        for (byte[] part : rest) {
            for (byte b : part) {
                codes.add(dataCode(b & 0xff, index++));
                xor ^= b & 0xff;
            }
        }
        codes.add(xorIndex, dataCode(xor, xorIndex));
        int insertAt = EXTRA_HEAD_LEN;
        int bssidIndex = totalLen;
        for (byte b : bssid) {
            codes.add(Math.min(insertAt, codes.size()), dataCode(b & 0xff, bssidIndex++));
            insertAt += 4;
        }
        int[] lengths = new int[codes.size() * 3];
        for (int i = 0; i < codes.size(); i++) {
            System.arraycopy(codes.get(i), 0, lengths, i * 3, 3);
        }
        return lengths;
    }

    private static int[] dataCode(int value, int index) {
        int crc = crc8(new byte[]{(byte) value, (byte) index});
        return new int[]{
                EXTRA_LEN + (((crc >> 4) << 4) | (value >> 4)),
                EXTRA_LEN + (0x100 | (index & 0x7f)),
                EXTRA_LEN + (((crc & 0x0f) << 4) | (value & 0x0f))
        };
    }

    /** CRC-8/Maxim: reflected polynomial 0x8C, initial value 0. */
    private static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x01) != 0 ? (crc >> 1) ^ 0x8c : crc >> 1;
            }
        }
        return crc & 0xff;
    }

    private WifiManager.MulticastLock acquireMulticastLock() {
        if (context == null) return null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) return null;
            WifiManager.MulticastLock lock = wifi.createMulticastLock("esptouch");
            lock.setReferenceCounted(false);
            lock.acquire();
            return lock;
        } catch (RuntimeException e) { // no CHANGE_WIFI_MULTICAST_STATE permission
            return null;
        }
    }

    private static void closeQuietly(DatagramSocket socket) {
        if (socket != null) socket.close();
    }
}
