package sdkdata

import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.core.data.common.Balance
import com.yandex.plus.core.data.common.Subscription
import com.yandex.plus.core.user.SubscriptionStatus
import counter.Counter
import status.SdkStatus

/** What the SDK last loaded: the badges of the registered places and the user's Plus state. */
data class SdkData(
    val data: SdkDataContent?,
    val status: SdkStatus,
    val counter: Counter,
    val placesFromStore: Set<String>,
)

data class SdkDataContent(
    val badges: Map<String, Badge>,
    val balances: List<Balance>,
    val subscription: Subscription?,
    val counter: Int,
    /** The user's settings as the backend last gave them, carried over unchanged. */
    val settings: Any?,
) {
    /** The user's first balance, null when the backend gave none. */
    val balance: Balance? get() = balances.firstOrNull()

    /** The subscription as the host sees it: plus, none (frozen counts as none) or unknown. */
    val status: SubscriptionStatus
        get() = when (subscription) {
            Subscription.PLUS -> SubscriptionStatus.SUBSCRIPTION_PLUS
            Subscription.NO_PLUS, Subscription.FROZEN -> SubscriptionStatus.NO_SUBSCRIPTION
            else -> SubscriptionStatus.UNKNOWN
        }
}
