package analytics

import android.content.Context
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder

/** Reports how an order's fuelling ended (Event.OrderError, with the final status and the server's description). */
class FuelingAnalytics(@Suppress("UNUSED_PARAMETER") context: Context) {

    fun onStatusChanged(status: StatusOrder, orderBuilder: OrderBuilder, description: String?) =
        Analytics.track(Constants.Event.OrderError, mapOf("status" to status.name, "description" to description), orderBuilder)
}
