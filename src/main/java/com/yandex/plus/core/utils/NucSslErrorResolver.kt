package com.yandex.plus.core.utils

import android.content.Context
import android.net.http.SslError
import android.webkit.SslErrorHandler
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Lets a page load on a certificate error only when the app's own trust store (its network
 * security config) trusts the certificate; otherwise the load is cancelled. [configId] names the
 * widget in the logs.
 */
public class NucSslErrorResolver(
    context: Context,
    private val configId: String,
) : SslErrorResolver {

    override fun resolve(handler: SslErrorHandler, error: SslError): Boolean {
        val trusted = !error.hasError(SslError.SSL_IDMISMATCH) &&
            (error.certificate?.x509Certificate?.let(::isTrusted) ?: false)
        PlusSdkLogger.warn(PlusLogTag.SDK, "$configId: ssl error ${error.primaryError} on ${error.url}, trusted=$trusted")
        if (trusted) handler.proceed() else handler.cancel()
        return trusted
    }

    private fun isTrusted(certificate: X509Certificate): Boolean = runCatching {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
            .checkServerTrusted(arrayOf(certificate), certificate.publicKey.algorithm)
    }.isSuccess
}
