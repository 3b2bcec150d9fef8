package com.yandex.plus.metrica

import android.content.Context
import com.yandex.plus.core.config.Environment
import com.yandex.plus.metrica.utils.Metrica6Facade
import metricaapi.PlusMetrica

/** The SDK's metrics over AppMetrica 6 ([facade]): the app's name and AppMetrica's ids of this install and device. */
internal class PlusMetrica6Impl(
    context: Context,
    private val facade: Metrica6Facade,
    apiKey: String,
    histogramPrefix: String,
    libPackage: String,
    environment: Environment,
    logsEnabled: () -> Boolean,
    pulseNeeded: () -> Boolean,
) : PlusMetrica {
    private val appContext = context.applicationContext

    override fun getAppName(): String = appContext.packageName

    override fun getAppInstanceId(): String? = facade.getUuid(appContext)

    override fun getDeviceId(): String? = facade.getDeviceId(appContext)
}
