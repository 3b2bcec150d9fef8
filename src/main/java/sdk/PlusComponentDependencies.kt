package sdk

import auth.AuthorizationCallback
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import paymentmethods.PaymentMethodsFacade
import purchase.PurchaseController

/**
 * What one host screen hands the SDK component: its lifecycle, its sign-in handling and card
 * choice, and optionally the subscription purchase controller, the selected card and whether
 * Lottie animations may play.
 */
open class PlusComponentDependencies(
    val activityLifecycle: ActivityLifecycle,
    val authorizationManager: AuthorizationCallback,
    val paymentMethodsFacade: PaymentMethodsFacade,
    val purchaseController: PurchaseController? = null,
    val selectedCardIdSource: () -> String? = { null },
    val lottieEnabled: Boolean = true,
)
