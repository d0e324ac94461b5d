/*
 * Listens for UDP datagrams on one port (13568 by default) on a single background thread, holding
 * a Wi-Fi multicast lock while the loop runs. Each payload is decoded to text and passed to
 * parseStep, and any non-null result goes to the caller's callback. The socket is bound in init.
 * start runs the loop, and stop clears mStart so the loop exits after the current receive returns
 * or times out. close also releases the lock, closes the socket and shuts the executor down.
 */
package com.pelralia.ns.data.module.socket

import android.content.Context
import android.net.wifi.WifiManager

import com.pelralia.ns.base.LogUtil

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class UdpSocketServer(context: Context, private val port: Int = 13568) {

	private val mContext = context.applicationContext

	/**
	 * One 256-byte buffer is reused for every packet, so datagrams longer than 256 bytes are cut
	 * off.
	 */
	private val buf = ByteArray(256)

	private var mStart = AtomicBoolean(false)
	private val sPools = Executors.newSingleThreadExecutor()

	private val mLock: WifiManager.MulticastLock
	private var mDatagramSocket: DatagramSocket? = null

	init {
		val mWifiManager = mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
		mLock = mWifiManager.createMulticastLock("_UpdSocketServer_")
		// The socket is created unbound so reuseAddress can be set before bind.
		val datagramSocket = DatagramSocket(null)
		try {
			datagramSocket.reuseAddress = true
			// receive throws a timeout every 30 seconds at most, and receiver catches it, so the
			// loop rechecks mStart and notices stop.
			datagramSocket.soTimeout = 30 * 1000
			datagramSocket.bind(InetSocketAddress(port))
		} catch (e: Throwable) {
			datagramSocket.close()
			throw e
		}
		mDatagramSocket = datagramSocket
	}

	@Synchronized
	fun acquireLock() {
		if (!mLock.isHeld) {
			mLock.acquire()
		}
	}

	@Synchronized
	fun releaseLock() {
		if (mLock.isHeld)
			try {
				mLock.release()
			} catch (e: Throwable) {
			}
	}

	fun start(callback: (DeviceReturn) -> Unit) {
		// Tasks run one at a time, so a start made while a loop is running waits in the queue
		// until that loop ends.
		sPools.execute {
			if (mStart.get()) {
				return@execute
			}
			mStart.getAndSet(true)
			logger("********** start a********")
			try {
				acquireLock()
				logger(mDatagramSocket?.inetAddress?.toString() ?: "----")
				val datagramPacket = DatagramPacket(buf, buf.size)
				while (mStart.get()) {
					receiver(datagramPacket, callback)
				}
			} catch (e: Throwable) {
				e.printStackTrace()
			} finally {
				releaseLock()
			}
			mStart.getAndSet(false)
			logger("********** start z********")
		}
	}

	private fun receiver(datagramPacket: DatagramPacket, callback: (DeviceReturn) -> Unit) {
		mDatagramSocket?.let { socket ->
			try {
				logger("receive ... ...")
				socket.receive(datagramPacket)
				// Only the first length bytes are decoded, using the platform default charset.
				val data = String(datagramPacket.data, 0, datagramPacket.length)
				logger("receive data = $data")
				parseStep(data)?.apply(callback)
			} catch (e: Throwable) {
				e.printStackTrace()
			}
		} ?: throw RuntimeException("mDatagramSocket is null")
	}

	fun stop() {
		logger("********** stop ********")
		try {

			mStart.getAndSet(false)
		} catch (e: Throwable) {
			e.printStackTrace()
		}
	}

	fun close() {
		stop()
		try {
			releaseLock()
			mDatagramSocket?.disconnect()
			mDatagramSocket?.close()
		} catch (e: Throwable) {
			e.printStackTrace()
		}
		// The executor is shut down and is not recreated, so start cannot be used after close.
		sPools.shutdown()
	}

	private fun logger(msg: String) {
		LogUtil.i("[UdpSocketServer] $msg", "UdpSocketServer")
	}
}
