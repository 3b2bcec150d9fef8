package subscriptionconfig

import com.yandex.plus.core.data.subscription.SubscriptionConfiguration

/** A subscription info with the configuration it was read for. */
interface SubscriptionConfigHolder {
    val config: SubscriptionConfiguration?
}
