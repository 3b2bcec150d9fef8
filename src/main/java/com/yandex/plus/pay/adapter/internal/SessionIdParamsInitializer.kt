/*
 * Sets the builder's session id only when one was given. A null id leaves the builder's value
 * untouched.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams

internal class SessionIdParamsInitializer(
    private val sessionId: String?
) : (PlusPayAnalyticsParams.Builder) -> Unit {

    override fun invoke(builder: PlusPayAnalyticsParams.Builder) {
        sessionId?.let { builder.sessionId = it }
    }
}
