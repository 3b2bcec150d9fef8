/*
 * Turns an order's final status into one analytics event. Fueling, waiting for refuelling and
 * completed count as success, and any other status counts as an error. The event carries the
 * status name and the server's description.
 */
package logging

import android.content.Context
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder

/** Reports where an order ended (its final status and the server's description) to analytics. */
class OrderLogger(val context: Context) {

    fun logStatus(status: StatusOrder, orderBuilder: OrderBuilder, description: String?) {
        val event = when (status) {
            StatusOrder.Fueling, StatusOrder.WaitingRefueling, StatusOrder.Completed -> Constants.Event.OrderSuccess
            else -> Constants.Event.OrderError
        }
        // The description may be null and goes into the parameters as it is.
        Analytics.track(event, mapOf("status" to status.name, "description" to description), orderBuilder)
    }
}
