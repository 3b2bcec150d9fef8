package hostpayment

import com.yandex.plus.core.account.UserState
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.subscription.product.SubscriptionInfoHolder
import facade.PlusSdkInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import nativepay.InAppPaymentController
import nativepay.NativePaymentController
import purchaseresult.PurchaseResultEmitter
import reporter.WebHomeEventReporter
import storypayment.StoriesPaymentHandler
import tracing.PayTraceLogger

/** A story's purchases paid by the host's card and in-app controllers. */
class HostStoriesPayment(
    val plusFacade: PlusSdkInfo,
    val subscriptionInfoHolder: SubscriptionInfoHolder,
    val nativePaymentController: NativePaymentController,
    val inAppPaymentController: InAppPaymentController,
    val getSelectedCardId: () -> String?,
    val payButtonStat: PlusPayButtonDiagnostic,
    val payAuthorizationStat: PlusPayButtonDiagnostic,
    val payButtonDiagnostic: PlusPayButtonDiagnostic,
    val payButtonAnalytics: PurchaseResultEmitter,
    val payButtonStatistics: PlusPayButtonDiagnostic,
    val showPayButtons: Boolean,
    val accountStateFlow: StateFlow<UserState>,
    val analyticsReporter: WebHomeEventReporter?,
    val traceLogger: PayTraceLogger,
    val mainDispatcher: CoroutineDispatcher,
) : StoriesPaymentHandler
