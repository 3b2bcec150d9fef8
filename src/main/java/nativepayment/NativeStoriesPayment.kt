package nativepayment

import com.yandex.plus.core.account.UserState
import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.subscription.composite.CompositeSubscriptionInfoHolder
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import facade.PlusSdkInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import paymentstat.PaymentFlowStat
import purchaseresult.PurchaseResultEmitter
import reporter.WebHomeEventReporter
import storypayment.StoriesPaymentHandler
import tracing.PayTraceLogger

/** A story's purchases paid through the pay SDK, from the composite offers. */
class NativeStoriesPayment(
    val plusFacade: PlusSdkInfo,
    val compositeSubscriptionInfoHolder: CompositeSubscriptionInfoHolder,
    val paySdkAdapter: PlusPaySdkAdapter,
    val payButtonAnalytics: PurchaseResultEmitter,
    val payButtonStat: PlusPayButtonDiagnostic,
    val paymentFlowStat: PaymentFlowStat,
    val payAuthorizationStat: PlusPayButtonDiagnostic,
    val payButtonDiagnostic: PlusPayButtonDiagnostic,
    val payButtonStatistics: PlusPayButtonDiagnostic,
    val showPayButtons: Boolean,
    val accountStateFlow: StateFlow<UserState>,
    val analyticsReporter: WebHomeEventReporter?,
    val traceLogger: PayTraceLogger,
    val mainDispatcher: CoroutineDispatcher,
) : StoriesPaymentHandler
