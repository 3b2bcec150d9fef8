/*
 * Turns a phone change's outcome into one analytics event.
 */
package com.yandex.bank.sdk.screens.changephone.presentation

import com.yandex.bank.core.analytics.AppAnalyticsReporter

/** Reports how a phone change ended. */
internal class ChangePhoneAnalyticsInteractor(private val reporter: AppAnalyticsReporter) {

    /**
     * true reports OK and false reports ERROR; there is no third result.
     */
    fun reportResult(changed: Boolean) = reporter.reportChangePhoneResult(
        if (changed) AppAnalyticsReporter.ChangePhoneResultResult.OK else AppAnalyticsReporter.ChangePhoneResultResult.ERROR
    )
}
