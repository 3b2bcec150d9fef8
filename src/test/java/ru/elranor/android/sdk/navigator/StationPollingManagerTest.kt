/*
 * Builds a fresh SdkComponent, registers a listener on its polling manager, and feeds it three
 * order statuses with timestamps 5, 4 and 5, from the Polling and Xiva sources. The listener must
 * hear only the first and the third. The one with timestamp 4 is older than the last heard, 5, so
 * it is dropped even though it comes from the other source, while an equal timestamp still passes.
 */
package ru.elranor.android.sdk.navigator

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.sdk.navigator.data.network.station.PollingListener
import ru.elranor.android.sdk.navigator.data.network.station.PollingSource
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse
import ru.elranor.android.sdk.navigator.models.response.StatusDataResponse

/** Order statuses reach the order's screens in order: one older than the last seen is dropped, from either source. */
@RunWith(RobolectricTestRunner::class)
class StationPollingManagerTest {

    @Test
    fun aStatusOlderThanTheLastOneIsDropped() {
        TankerSdk.applicationContext = RuntimeEnvironment.getApplication()
        TankerSdk.sdkComponent = SdkComponent(TankerSdk.applicationContext)
        val manager = TankerSdk.sdkComponent.pollingManager
        val heard = mutableListOf<Pair<StatusOrder, PollingSource>>()
        manager.add(object : PollingListener {
            override fun onPollingResponse(response: OrderPollingResponse, source: PollingSource) {
                heard += response.status to source
            }
        })

        // First status heard, so it is passed on and 5 becomes the last timestamp.
        manager.handlePollingResponse(status(StatusOrder.Fueling, 5), PollingSource.Polling)
        // 4 is below 5, so it is dropped.
        manager.handlePollingResponse(status(StatusOrder.AcceptOrder, 4), PollingSource.Xiva)
        // 5 equals the last timestamp and is not older, so it passes.
        manager.handlePollingResponse(status(StatusOrder.Completed, 5), PollingSource.Xiva)

        assertEquals(
            listOf(StatusOrder.Fueling to PollingSource.Polling, StatusOrder.Completed to PollingSource.Xiva),
            heard,
        )
    }

    /**
     * Builds a response that carries only a status and a timestamp.
     */
    private fun status(status: StatusOrder, timestamp: Long) =
        OrderPollingResponse(data = StatusDataResponse(status), timestamp = timestamp)
}
