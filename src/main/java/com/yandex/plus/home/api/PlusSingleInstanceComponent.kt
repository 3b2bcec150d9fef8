/*
 * Holds process-wide shared state: an SDK component and an experiments updater that are set from
 * outside, a lazily built Gson, a lazy data cache and an initialized flag. Gson is configured with
 * Kotlin, runtime enum and setting adapter factories, plus a GeoPoint adapter. The first access to
 * the object registers the app lifecycle observer with the process lifecycle, so this happens once
 * per process.
 */
package com.yandex.plus.home.api

import androidx.lifecycle.ProcessLifecycleOwner
import applifecycle.AppLifecycleObserver
import cache.SdkDataCache
import com.google.gson.GsonBuilder
import com.yandex.plus.core.experiments.ExperimentsUpdaterImpl
import com.yandex.plus.home.api.location.GeoPoint
import com.yandex.plus.home.network.adapter.GeoPointTypeAdapter
import com.yandex.plus.home.network.adapter.KotlinGsonAdapterFactory
import com.yandex.plus.home.network.adapter.RuntimeTypeEnumAdapterFactory
import com.yandex.plus.home.network.adapter.SettingAdapterFactory
import money.MoneyMapper
import sdk.SdkComponent

/**
 * [PlusSingleInstanceComponent] is a single instance object that holds
 * instances shared by the whole process
 */
internal object PlusSingleInstanceComponent {

    internal var sdkComponent: SdkComponent? = null

    internal var experimentsUpdater: ExperimentsUpdaterImpl? = null

    val gson by lazy {
        // Dates are read and written with seconds precision and a numeric zone offset such as
        // +0300.
        GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .registerTypeAdapterFactory(KotlinGsonAdapterFactory())
            .registerTypeAdapterFactory(RuntimeTypeEnumAdapterFactory())
            .registerTypeAdapterFactory(SettingAdapterFactory())
            .registerTypeAdapter(GeoPoint::class.java, GeoPointTypeAdapter())
            .create()
    }

    val sdkDataCache by lazy { SdkDataCache() }

    internal var initialized = false

    private val plusPanelData by lazy {
        MoneyMapper()
    }

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver)
    }
}
