/*
 * Builds one location StateFlow, started eagerly in the given scope, by merging three inputs:
 * timed re-emissions of the source, its distinct changes, and values pushed by hand. With no
 * source, the flow is null and pushCurrentLocation does nothing. Because the result is a
 * StateFlow, a value equal to the current state is not delivered again to collectors.
 */
package com.yandex.plus.core.location

import bank.BankState
import com.yandex.plus.home.common.utils.updatesWithDelay
import coroutines.Coroutines
import geolocation.GeoLocationFlowHolder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.stateIn

internal class GeoLocationFlowHolderImpl(
    private val locationSource: StateFlow<BankState>?,
    private val scope: CoroutineScope,
    private val locationUpdateDelay: () -> Long?,
) : GeoLocationFlowHolder {

    /**
     * With no replay, one spare slot and DROP_OLDEST, tryEmit never fails; an unread push is
     * replaced by the newer one.
     */
    private val locationUpdates = MutableSharedFlow<BankState>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val geoLocationFlow: StateFlow<BankState>? = locationSource?.let { source ->
        Coroutines.mergeFlows(
            source.updatesWithDelay { locationUpdateDelay() ?: DEFAULT_LOCATION_UPDATE_DELAY },
            source.distinctUntilChangedBy {
                // Keyed on the whole value, so each change by equality passes through.
                it
            },
            locationUpdates
        ).stateIn(
            scope = scope,
            started = SharingStarted.Eagerly,
            initialValue = source.value,
        )
    }

    override fun pushCurrentLocation() {
        locationSource?.value?.let {
            locationUpdates.tryEmit(it)
        }
    }

    override fun getGeoLocationFlow(): StateFlow<BankState>? {
        return geoLocationFlow
    }

    private companion object {
        /**
         * 30 минут задержки
         */
        @Suppress("MagicNumber")
        @Deprecated("remove after switching to provided value")
        val DEFAULT_LOCATION_UPDATE_DELAY: Long = TimeUnit.MINUTES.toMillis(30)
    }
}
