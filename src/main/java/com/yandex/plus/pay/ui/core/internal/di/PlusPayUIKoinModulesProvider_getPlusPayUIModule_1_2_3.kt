/*
 * Supplier that returns the current PlusSdkLogger session id as a string, read again on every
 * call.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import kotlin.jvm.functions.Function0

internal object PlusPayUIKoinModulesProvider_getPlusPayUIModule_1_2_3 : Function0<String> {
  override fun invoke(): String {
    return PlusSdkLogger.sessionId.toString()
  }
}
