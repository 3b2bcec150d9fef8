package plusinfo

import com.yandex.plus.core.user.SubscriptionStatus

/** The user's Plus points and subscription, as the host is told them. */
data class PlusInfo(val cashback: Double, val status: SubscriptionStatus)
