package tracking

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.analytics.Analytics

/** Reports that an order's fueling started, with the order's kind (pre- or post-pay). */
object OpenNativeSharingActionConverter {
    fun track(orderId: String, type: Constants.RefuelType) =
        Analytics.track(Constants.Event.OrderFueling, mapOf(Constants.EventKey.OrderId.rawValue to orderId, "type" to type.rawValue))
}
