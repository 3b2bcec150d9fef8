package sdkcomponent

import analytics.InternalAnalytics
import balance.BalanceService
import billing.BillingFacade
import cache.ResetCacheInteractor
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.internal.feature.native_.DefaultNativePaymentInteractor
import experiments.ExperimentsManager
import interactor.GoogleConfigInteractor
import offersapi.OffersInteractor
import tarifficator.MediaBillingTarifficator
import userdomain.UserRepository

/** The pay SDK's parts for one PlusPay, built by PlusPaySdkComponentFactory from its configuration. */
internal class PlusPaySdkComponent(
    val service: Service,
    val experimentsManagerComponent: ExperimentsManagerComponent,
    val plusPayAnalytics: PlusPayAnalytics,
) {
    class Service(
        val offersInteractor: Lazy<OffersInteractor>,
        val nativePaymentInteractor: Lazy<DefaultNativePaymentInteractor>,
        val billingFacade: Lazy<BillingFacade>,
        val googleConfigInteractor: Lazy<GoogleConfigInteractor>,
        val userUpdateHandler: Lazy<UserUpdateHandler>,
        val tarifficator: Lazy<MediaBillingTarifficator>,
        val plusBalanceService: Lazy<BalanceService>,
        private val syncSubscriptions: ResetCacheInteractor,
    ) {
        /** After a payment: the user's subscriptions are read again. */
        fun syncSubscriptionsInteractor(): ResetCacheInteractor = syncSubscriptions
    }

    class ExperimentsManagerComponent(val subscriptionStatus: Lazy<UserRepository>, private val experimentsManager: ExperimentsManager) {
        fun experimentsManager(): ExperimentsManager = experimentsManager
    }

    class PlusPayAnalytics(val logger: Logger, val layersAnalytics: InternalAnalytics)

    /** Told each account the host signs in with (and the sign-out). */
    fun interface UserUpdateHandler {
        suspend fun onUserUpdated(account: UserState)
    }
}
