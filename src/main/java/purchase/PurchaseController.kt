package purchase

import com.yandex.plus.home.api.config.OpenPlusSubscriptionAction
import kotlinx.coroutines.flow.MutableStateFlow

/** Holds what the home page is asked to do with the subscription when it opens. */
class PurchaseController {
    val openSubscriptionAction: MutableStateFlow<OpenPlusSubscriptionAction> = MutableStateFlow(OpenPlusSubscriptionAction.NONE)
}
