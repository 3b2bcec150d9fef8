/*
 * Hosts the composite-offer payment flow. The activity hands its arguments to a view model from
 * its Koin scope, together with a payment trace built from the passed trace items. Back presses
 * pop fragments, or cancel the view model's coordinator once none are stacked. After start it
 * collects the view model's state, and the first router result is mapped to an activity result
 * code, stored, and ends the activity. The result router is bound to an activity navigator while
 * fragments are resumed, and the activity binder is bound after creation.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.yandex.plus.core.paytrace.PlusPayTraceItem
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.common.BasePlusPayActivity
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import component.ComponentHolder
import com.yandex.plus.pay.ui.core.internal.di.KoinModules
import com.yandex.plus.pay.ui.core.internal.di.scopeViewModel
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityBinder
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityNavigator
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.collectLatest
import kotlinx.parcelize.Parcelize
import org.koin.core.parameter.parametersOf
import router.RouterResult
import ru.yandex.mobile.gasstations.R
import com.yandex.plus.core.paytrace.PaymentTrace
import java.util.UUID

internal class TarifficatorPaymentActivity : BasePlusPayActivity<TarifficatorPaymentActivity.Arguments, TarifficatorPaymentResultInternal>(
    R.layout.pay_sdk_activity_tarifficator_payment,
    PayUILogTag.PAYMENT
) {

    @Parcelize
    data class Arguments(
        val offer: PlusPayCompositeOffers.Offer,
        val originalOffer: PlusPayCompositeOffers.Offer,
        val originalOfferDetails: PlusPayCompositeOfferDetails,
        val sessionId: UUID,
        val analyticsParams: PlusPayPaymentAnalyticsParams,
        val configuration: PlusPayUIPaymentConfiguration,
        val trace: List<PlusPayTraceItem>
    ) : Parcelable

    /**
     * The contract passes this activity's class and the same CLOSE_ACTION that getCloseAction
     * returns, which keeps launcher and activity in step.
     */
    class TarifficatorPaymentContract(
        context: Context,
        koinId: String,
        cancelResult: Boolean
    ) : BasePlusPayActivity.BasePlusPayContract<Arguments, TarifficatorPaymentResultInternal>(
        context,
        koinId,
        TarifficatorPaymentActivity::class.java,
        cancelResult,
        CLOSE_ACTION,
        true
    )

    override fun getCloseAction(): String = CLOSE_ACTION

    private val resultRouter: PaymentResultRouter by lazy { scope.get<PaymentResultRouter>() }
    private val navigator by lazy { ActivityNavigator(this) }

    private val activityBinder: ActivityBinder by lazy { scope.get<ActivityBinder>() }
    private val dispatcher: CoroutineDispatcher by lazy {
        scope.get<CoroutineDispatcher>(KoinModules.CORE_DISPATCHER)
    }
    /**
     * Built on first access, normally while the view model's parameters are assembled. It reuses
     * the core dispatcher from the scope.
     */
    internal val trace by lazy { PaymentTrace.create(args.trace, dispatcher) }

    // Resolved from the activity's Koin scope with the payment arguments as parameters
    private val viewModel: TarifficatorPaymentViewModel by scopeViewModel {
        // Koin matches these values by position or type, so their order must agree with the view
        // model's definition.
        parametersOf(
            args.offer,
            args.originalOffer,
            args.originalOfferDetails,
            args.sessionId,
            args.analyticsParams,
            args.configuration,
            trace
        )
    }

    override fun ComponentHolder.resolveTheme() = getState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this activity's lifecycle. With an empty back stack, the
        // coordinator is cancelled rather than the activity finished, so the outcome still arrives
        // through the view model state below.
        onBackPressedDispatcher.addCallback(this) {
            if (supportFragmentManager.backStackEntryCount == 0) {
                viewModel.coordinator.cancel()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onPause() {
        // This pairs with resultRouter.bind in onResumeFragments, so the router only navigates while
        // this activity's fragments are resumed.
        resultRouter.unbind()
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        with(activityBinder) {
            bind(this@TarifficatorPaymentActivity)
        }

        // Collection pauses below STARTED, and collectLatest drops handling of an older state when
        // a newer one arrives.
        lifecycleScope.launchWhenStarted {
            viewModel.state.collectLatest { state ->
                if (state is RouterResult.Result) {
                    val result = state.value
                    // Only Success yields RESULT_OK. A Cancel, CancelWithoutData or Error still
                    // delivers its result object, but under RESULT_CANCELED.
                    val resultStatus = when (result) {
                        is TarifficatorPaymentResultInternal.Success -> RESULT_OK
                        is TarifficatorPaymentResultInternal.Cancel,
                        is TarifficatorPaymentResultInternal.CancelWithoutData,
                        is TarifficatorPaymentResultInternal.Error -> RESULT_CANCELED
                    }
                    // The result data is set before finish so the caller receives it.
                    setResultData(resultStatus, result)
                    finish()
                }
            }
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Runs on every fragment resume, re-attaching the navigator that onPause detached.
        resultRouter.bind(navigator)
    }

    private companion object {
        const val CLOSE_ACTION = "TarifficatorPaymentActivity-result"
    }
}
