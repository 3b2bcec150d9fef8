/*
 * Takes the email field's validity flag, wraps it in an analytics field event tagged EMAIL, and
 * logs that event through the delegate's logger.
 */
package com.yandex.payment.sdk.ui.common

import com.yandex.xplat.payment.sdk.AnalyticsLogger
import com.yandex.xplat.payment.sdk.TextFieldNameForAnalytics

internal class EmailStateHandler(private val delegate: BindCardDelegate) : Function1<Boolean, Unit> {
    override fun invoke(valid: Boolean) {
        delegate.analyticsLogger.log(AnalyticsLogger.createFieldEvent(TextFieldNameForAnalytics.EMAIL, valid))
    }
}
