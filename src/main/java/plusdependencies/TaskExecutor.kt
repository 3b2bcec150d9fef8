package plusdependencies

import auth.AuthorizationCallback
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import paymentmethods.PaymentMethodsFacade
import rewards.RewardedCallback
import sdk.PlusComponentDependencies

/**
 * The plus SDK component's dependencies under the names the app gives them. The SDK tells no reward
 * and asks no payments service, so [rewardedCallback] and [paymentsServiceProvider] go no further.
 */
@Suppress("UNUSED_PARAMETER")
class TaskExecutor(
    rewardedCallback: RewardedCallback,
    activityHelper: ActivityLifecycle,
    paymentsServiceProvider: () -> Any?,
    paymentMethodsFacade: PaymentMethodsFacade,
    loginHandler: AuthorizationCallback,
) : PlusComponentDependencies(activityHelper, loginHandler, paymentMethodsFacade)
