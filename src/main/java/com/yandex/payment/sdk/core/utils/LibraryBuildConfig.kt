/*
 * Derives per-environment settings from one PaymentSdkEnvironment: whether the build is a test
 * build, which raw key resource to load, and the base URLs of the payments, card-processing and
 * bank-directory backends. Every property is a getter, so values are recomputed on each read and
 * system properties are read at that moment. LOCALTESTING builds its URLs from the companion's
 * localBackendUrl.
 */
package com.yandex.payment.sdk.core.utils

import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import java.net.URL
import ru.yandex.mobile.gasstations.R

class LibraryBuildConfig(
    private val environment: PaymentSdkEnvironment
) {
    /**
     * Only PRODUCTION yields false; all four testing variants, local included, count as test.
     */
    val isTestEnvironment: Boolean
        get() = when (environment) {
            PaymentSdkEnvironment.TESTING,
            PaymentSdkEnvironment.LOCALTESTING,
            PaymentSdkEnvironment.CROWDTESTING,
            PaymentSdkEnvironment.MIMINOTESTING -> true
            PaymentSdkEnvironment.PRODUCTION -> false
        }

    /**
     * LOCALTESTING has its own key resource, while the other three testing environments share the
     * debug one.
     */
    val bindingsKeyResId: Int
        get() = when (environment) {
            PaymentSdkEnvironment.TESTING,
            PaymentSdkEnvironment.CROWDTESTING,
            PaymentSdkEnvironment.MIMINOTESTING -> R.raw.paymentsdk_bindings_key_debug
            PaymentSdkEnvironment.LOCALTESTING -> R.raw.paymentsdk_bindings_key_localdebug
            PaymentSdkEnvironment.PRODUCTION -> R.raw.paymentsdk_bindings_key_release
        }

    /**
     * Each entry ends in /v1/; LOCALTESTING appends that to the property-driven local address.
     */
    val baseUrl: String
        get() = when (environment) {
            PaymentSdkEnvironment.TESTING -> "https://payments-test.example/v1/"
            PaymentSdkEnvironment.LOCALTESTING -> "$localBackendUrl/v1/"
            PaymentSdkEnvironment.CROWDTESTING -> "https://payments-crowdtest.example/v1/"
            PaymentSdkEnvironment.MIMINOTESTING -> "https://payments-mimino.example/v1/"
            PaymentSdkEnvironment.PRODUCTION -> "https://payments.example/v1/"
        }

    /**
     * Each read returns a new lambda, and the URL is chosen only when the lambda runs, so a flavor
     * property set after construction still takes effect. MIMINOTESTING shares the TESTING
     * address.
     */
    val diehardBackendURLProvider: () -> URL
        get() = {
            when (environment) {
                PaymentSdkEnvironment.TESTING -> URL("https://pci-test.example/api/")
                PaymentSdkEnvironment.LOCALTESTING -> URL("$localBackendUrl/diehard/api/")
                PaymentSdkEnvironment.CROWDTESTING -> URL("https://pci-crowdtest.example/api/")
                PaymentSdkEnvironment.MIMINOTESTING -> URL("https://pci-test.example/api/")
                // Production switches to the mock backend only when the payment.sdk.flavor property is "sandbox".
                PaymentSdkEnvironment.PRODUCTION -> if (System.getProperty("payment.sdk.flavor") == "sandbox") {
                    URL("https://diehard-mock.example:8043/api/")
                } else {
                    URL("https://diehard.example/api/")
                }
            }
        }

    /** The fast-payment bank directory: the bank apps that take SBP payments. */
    val nspkBaseUrl: String
        get() = when (environment) {
            // Only LOCALTESTING and PRODUCTION have their own addresses; TESTING, CROWDTESTING and
            // MIMINOTESTING fall to else and share the test directory.
            PaymentSdkEnvironment.LOCALTESTING -> "$localBackendUrl/nspk/"
            PaymentSdkEnvironment.PRODUCTION -> "https://qr.nspk.example/proxyapp/"
            else -> "https://qr-test.nspk.example/proxyapp/"
        }

    /**
     * Shared by all instances. When the property is unset, the value falls back to port 8080 on
     * the loopback address.
     */
    companion object {
        /** Where LOCALTESTING reaches the backend: the system property payment.backend.url. */
        val localBackendUrl: String
            get() = System.getProperty("payment.backend.url") ?: "http://127.0.0.1:8080"
    }
}
