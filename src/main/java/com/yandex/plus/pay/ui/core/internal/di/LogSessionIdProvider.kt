/*
 * Supplies PlusSdkLogger's current session id as a string, read anew on every call.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.analytics.logging.PlusSdkLogger

internal object LogSessionIdProvider : () -> String {
    override fun invoke(): String {
        return PlusSdkLogger.sessionId.toString()
    }
}
