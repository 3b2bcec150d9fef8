/*
 * Reports whether Google platform services are usable, which requires both an enabled flag from
 * the supplied provider and a successful Google Play services check.
 */
package com.yandex.plus.pay.common.internal.google.network

import android.content.Context
import com.yandex.plus.pay.common.internal.featureflags.PlusPayFlags
import com.google.android.gms.common.GoogleApiAvailability
import flags.isEnabled
import platform.PlatformServiceInteractor

internal class GooglePlayServicesInteractor(
    context: Context,
    private val getPayFlags: () -> PlusPayFlags
) : PlatformServiceInteractor {

    private val appContext = context.applicationContext

    /**
     * Runs at most once per instance; a thrown exception counts as unavailable, and that result is
     * also kept.
     */
    private val isServicesAvailable: Boolean by lazy {
        runCatching {
            // 0 is the success result code
            GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(appContext) == 0
        }.getOrDefault(false)
    }

    /**
     * Flags are read on every call, and the lazy check runs only after the flag is enabled.
     */
    override fun isAvailable(): Boolean =
        getPayFlags().hardcodedFlag.isEnabled() && isServicesAvailable
}
