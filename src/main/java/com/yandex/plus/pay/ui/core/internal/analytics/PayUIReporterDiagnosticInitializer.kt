/*
 * Function object that, on each call, builds a PaymentEventStore for diagnostic events. The
 * reporter feeds its event sink and its diagnostic global params, while errors go to a separate
 * sink.
 */
package com.yandex.plus.pay.ui.core.internal.analytics

import reporting.PayUIEvgenDiagnosticSink
import reporting.PayUIEvgenErrorSink
import unnamed.PaymentEventStore

internal class PayUIReporterDiagnosticInitializer(
    private val reporter: PayUIReporter
) : () -> PaymentEventStore {

    override fun invoke(): PaymentEventStore {
        return PaymentEventStore(
            eventSink = PayUIEvgenDiagnosticSink(reporter),
            globalParamsProvider = reporter.globalParamsProviderFactory.createDiagnosticGlobalParamsProvider(),
            errorSink = PayUIEvgenErrorSink()
        )
    }
}
