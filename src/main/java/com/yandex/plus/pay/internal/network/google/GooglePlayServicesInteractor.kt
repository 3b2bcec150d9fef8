/*
 * Reports Google Play as usable only when the SDK market-support flag is enabled and the services
 * check has succeeded.
 */
package com.yandex.plus.pay.internal.network.google

import android.content.Context
import com.yandex.plus.pay.internal.featureflags.PlusPayFlags
import flags.FlagValues
import kotlin.jvm.functions.Function0
import oc.c_2
import playservices.GooglePlayServicesChecker

internal class GooglePlayServicesInteractor(
    context: Context,
    private val getPayFlags: Function0<PlusPayFlags>,
) : GooglePlayServicesChecker {
    private val appContext = context.applicationContext

    // Availability result 0 means the services are ready; any failure counts as unavailable
    private val servicesAvailable by lazy {
        runCatching {
            c_2.d.c(appContext) == 0
        }.getOrDefault(false)
    }

    override fun isGooglePlayAvailable(): Boolean {
        // The flags are fetched anew on each call, and && short-circuits, so the services check
        // runs only once the flag is enabled.
        return FlagValues.isEnabled(getPayFlags.invoke().sdkMarketSupportFlag) && servicesAvailable
    }
}
