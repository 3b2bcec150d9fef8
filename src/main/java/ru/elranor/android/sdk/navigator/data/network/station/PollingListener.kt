package ru.elranor.android.sdk.navigator.data.network.station

import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse

/** Hears the status of the order that StationPollingManager follows. */
interface PollingListener {
    fun onPollingResponse(response: OrderPollingResponse, source: PollingSource)
    fun onPollingStopped() {}
    fun onPollingError() {}
}
