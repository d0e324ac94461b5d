/*
 * Supplies a socket factory whose SSL context trusts exactly what the platform's default trust
 * store trusts. The object itself is the trust manager passed to SSLContext.init. Each check is
 * delegated to the first X509TrustManager from a default TrustManagerFactory, which is built
 * lazily on first use.
 */
package com.pelralia.ns.data.module.mqtt

import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import javax.net.SocketFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * 使用系统默认证书校验的 TrustManager，用于创建 SSL SocketFactory
 */
object DefaultSSL : TrustManager, X509TrustManager {

    private val platformTrustManager: X509TrustManager by lazy {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default trusted certificates.
        tmf.init(null as KeyStore?)
        tmf.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun defaultFactory(): SocketFactory {
        val sc: SSLContext = SSLContext.getInstance("SSL")
        // Null key managers mean no client certificate is presented; a null SecureRandom uses the
        // default source.
        sc.init(null, arrayOf(this), null)
        return sc.socketFactory
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        platformTrustManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        platformTrustManager.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return platformTrustManager.acceptedIssuers
    }
}
