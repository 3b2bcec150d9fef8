/*
 * Building the module installs a new PaymentSdkFlags into f_2.b, and the module supplies a
 * PrefsProvider that opens private SharedPreferences by name through the held context.
 */
package com.yandex.payment.sdk.di.modules

import android.content.Context
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.xplat.common.DefaultPrefsProvider
import com.yandex.xplat.common.PrefsProvider
import com.yandex.xplat.payment.sdk.PaymentSdkFlags
import x31.f_2

internal class XFlagsModule(
    private val context: Context,
    private val environment: PaymentSdkEnvironment,
) {

    /**
     * Runs on every construction, so each new module replaces whatever f_2.b held before.
     */
    init {
        f_2.b = PaymentSdkFlags()
    }

    fun providePrefsProvider(): PrefsProvider {
        return DefaultPrefsProvider { name ->
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }
}
