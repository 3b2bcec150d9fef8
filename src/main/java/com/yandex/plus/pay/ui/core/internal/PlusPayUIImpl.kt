/*
 * Implements the public payment entry point. startPayment checks the current account, then runs
 * one of two flows and maps the internal tarifficator result to the public PlusPayPaymentResult:
 * SILENT launches an activity for result, and DEFAULT starts a fullscreen checkout. The caller's
 * trace, or one from sessionProvider if none is given, passes its items into the flow, and those
 * items are overwritten when the result carries its own trace items. A main-dispatcher scope
 * collects account state from init and resets cached user state on each emission. Flags come from
 * a holder built on default flags plus experiments from plusPayInternal.
 */
package com.yandex.plus.pay.ui.core.internal

import com.yandex.plus.core.featureflags.PlusFlagsHolder
import com.yandex.plus.home.common.utils.collectLatestInScope
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.PlusPayUI
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.config.PlusPreferredPaymentFlow
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.featureflags.PlusPayUIFlags
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.tarifficator.TarifficatorFlowActivity
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import payresult.PlusPayPaymentResult
import uiflags.PlusPayUiFlagsProvider
import paymentmethods.PaymentMethodsFacade
import com.yandex.plus.core.dispatchers.DispatchersProvider
import kotlinx.coroutines.CoroutineScope
import com.yandex.plus.pay.internal.PlusPayInternal
import kotlinx.coroutines.flow.first
import account.AccountFlowHolder
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.PlusPay.CompositeOffersProvider as PaymentOffersProvider
import com.yandex.plus.core.paytrace.PaymentTrace
import paytrace.TraceProvider
import tarifficatoranalytics.TarifficatorEventsAnalytics
import userstate.PlusPayUserStateProvider as PayUiUserService
import java.util.UUID

internal class PlusPayUIImpl(
    private val plusPay: PlusPay,
    private val paymentOffersProvider: PaymentOffersProvider,
    private val logger: Logger,
    private val paymentMethodsFacade: PaymentMethodsFacade,
    private val paymentResultManager: PaymentActivityResultManager,
    private val accountFlowHolder: AccountFlowHolder,
    private val userStateProvider: PayUiUserService,
    private val plusPayInternal: PlusPayInternal,
    private val sessionProvider: () -> PaymentTrace,
    dispatchersProvider: DispatchersProvider
) : PlusPayUI,
    PlusPayUiFlagsProvider {

    /**
     * Runs on the main dispatcher; in this class the only coroutine started in it is the account
     * collector launched in init.
     */
    private val scope = CoroutineScope(dispatchersProvider.mainDispatcher)

    /**
     * Flags start from PlusPayUIFlags.DEFAULT together with the experiments read from
     * plusPayInternal's experiments manager; no configuration provider is given.
     */
    private val payUIFlagsHolder = PlusFlagsHolder<PlusPayUIFlags>(
        flagsProvider = { PlusPayUIFlags.DEFAULT },
        experimentsProvider = { plusPayInternal.experimentsManager.getExperiments() },
        configurationProvider = null
    )

    init {
        // Reset the cached user state whenever the account changes
        accountFlowHolder.stateFlow.collectLatestInScope(scope) {
            userStateProvider.reset()
        }
    }

    /**
     * Read from plusPayInternal on every access rather than kept in a field.
     */
    override val paymentStatus: TarifficatorEventsAnalytics
        get() = plusPayInternal.tarifficatorAnalyticsService

    /**
     * Delegates to the flags holder on every read.
     */
    override val flags: PlusPayUIFlags
        get() = payUIFlagsHolder.getFlags()

    /**
     * Suspends until the chosen flow produces a result; the only early return is the unauthorized
     * check.
     */
    override suspend fun startPayment(
        offer: PlusPayCompositeOffers.Offer,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        configuration: PlusPayUIPaymentConfiguration,
        trace: PaymentTrace?
    ): PlusPayPaymentResult {
        log("PlusPayUI.startPayment: offer=$offer, analyticsParams=$analyticsParams, configuration=$configuration")

        // Takes a single snapshot of the account state; authorization is not checked again later
        // in this call.
        val accountInfo = accountFlowHolder.stateFlow.value
        if (!accountInfo.isAuthorized()) {
            log("User is not authorized to perform payment")
            // screenSkipped is true because this path shows no payment UI at all.
            return PlusPayPaymentResult.Error(
                reason = PlusPaymentFlowErrorReason.Unauthorized,
                screenSkipped = true
            )
        }

        // A new random UUID for each call; the SILENT flow passes it as sessionId, and the DEFAULT
        // flow passes the same value as paymentMethodId.
        val sessionId = UUID.randomUUID()
        val baseTrace = trace ?: sessionProvider()
        // Only the items from getItems go into the flow; baseTrace is updated after the result
        // arrives.
        val listeners = baseTrace.getItems()
        val paymentResult = when (configuration.preferredPaymentFlow) {
            PlusPreferredPaymentFlow.SILENT -> {
                val launcher = TarifficatorFlowActivity.Launcher(
                    paymentResultManager.appContext,
                    paymentResultManager.koinId
                )
                val args = TarifficatorFlowActivity.Arguments(
                    offer = offer,
                    sessionId = sessionId,
                    analyticsParams = analyticsParams,
                    configuration = configuration,
                    trace = listeners
                )
                // first() suspends until the launcher's flow emits, and any later emissions are
                // ignored.
                paymentResultManager.launcher.startActivityForResult(launcher, args).first()
            }
            PlusPreferredPaymentFlow.DEFAULT -> {
                paymentResultManager.startCheckout(
                    offer = offer,
                    paymentMethodId = sessionId,
                    analyticsParameters = analyticsParams,
                    paymentUiConfiguration = configuration,
                    traceItems = listeners,
                    isFullscreen = true,
                )
            }
        }

        log("Handle payment result: $paymentResult")

        // Both cancel variants become the single public Cancel object, so nothing from the
        // internal cancel result reaches the caller.
        val result = when (paymentResult) {
            is TarifficatorPaymentResultInternal.Success -> {
                log("TarifficatorPaymentResult.PaymentSuccess: offer = ${paymentResult.offer}, successScreenSkipped = ${paymentResult.screenSkipped}")
                PlusPayPaymentResult.Success(
                    offer = paymentResult.offer,
                    screenSkipped = paymentResult.screenSkipped
                )
            }

            is TarifficatorPaymentResultInternal.Error -> {
                log("TarifficatorPaymentResult.PaymentError: offer = ${paymentResult.offer}, errorScreenSkipped = ${paymentResult.screenSkipped}, reason = ${paymentResult.reason}")
                PlusPayPaymentResult.Error(
                    reason = paymentResult.reason,
                    screenSkipped = paymentResult.screenSkipped
                )
            }

            is TarifficatorPaymentResultInternal.Cancel,
            is TarifficatorPaymentResultInternal.CancelWithoutData -> {
                log("TarifficatorPaymentResult.PaymentCancel")
                PlusPayPaymentResult.Cancel
            }
        }

        (paymentResult as? TraceProvider)?.traceItems?.let { traceList -> baseTrace.setItems(traceList) }

        // Before this return, trace items are written back. For example, a result that implements
        // TraceProvider with three items replaces baseTrace's items with those three. A result
        // that does not implement it, or whose traceItems is null, leaves baseTrace unchanged.
        return result
    }

    /**
     * Every message from this class goes under the PAYMENT tag.
     */
    private fun log(message: String) {
        logger.log(PayUILogTag.PAYMENT, message)
    }
}
