/*
 * Sends diagnostic events through a DiagnosticReporter, merging each event map with global and
 * diagnostic parameters in sendEvent. It also defines the string values used for call places,
 * method names and response error kinds.
 */
package com.yandex.plus.pay.evgen

import evgen.DiagnosticLogger
import evgen.DiagnosticParamsProvider
import com.yandex.plus.pay.common.internal.google.DiagnosticReporter

internal class PayEvgenDiagnostic(
    private val reporter: DiagnosticReporter,
    private val globalParamsProvider: DiagnosticLogger,
    private val paramsProvider: DiagnosticParamsProvider,
) {
    fun buildMeta(
        interfaces: Map<String, Any>,
    ) = hashMapOf(
        "event" to hashMapOf(
            "version" to 1,
        ),
        "interfaces" to interfaces
    )

    // Merges the event with the global and diagnostic parameters before reporting it.
    fun sendEvent(
        eventName: String,
        event: Map<String, Any?>,
    ) {
        // Event keys go in first, so a same-named global or diagnostic parameter overwrites the
        // event's value, and diagnostic parameters win over global ones.
        reporter.report(
            eventName,
            hashMapOf<String, Any?>().apply {
                putAll(event)
                putAll(globalParamsProvider.getParams().parameters)
                putAll(paramsProvider.getParams().parameters)
            }
        )
    }

    enum class PlusPayPSDKCallPlace(val eventValue: String) {
        SubscriptionCheckout("subscriptionCheckout"),
        TransactionCheckout("transactionCheckout"),
        HomePurchaseButton("homePurchaseButton")
    }

    enum class PlusPayPSDKMethodName(val eventValue: String) {
        SelectPaymentMethod("selectPaymentMethod"),
        PerformPayment("performPayment"),
        GetPaymentMethods("getPaymentMethods")
    }

    /**
     * Each constant maps to its camelCase eventValue; for example, NetworkUnknown becomes
     * networkUnknown.
     */
    enum class PlusPayEvgenResponseErrorType(val eventValue: String) {
        Network("network"),
        NetworkUnknown("networkUnknown"),
        Ssl("ssl"),
        Http("http"),
        Parse("parse"),
        Unknown("unknown")
    }
}
