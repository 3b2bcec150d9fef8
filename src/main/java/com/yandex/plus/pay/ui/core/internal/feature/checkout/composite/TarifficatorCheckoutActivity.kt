/*
 * Hosts the composite-offer checkout screen and reports its payment result back to the caller.
 * Launch arguments are parceled through the nested Arguments type. They feed a lazily built
 * payment trace and a scoped view model. After creation, the activity binds itself to an injected
 * binder and collects the view model coordinator's results into the activity result. A result
 * router holds the activity navigator only between onResumeFragments and onPause.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.lifecycleScope
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.paytrace.PlusPayTraceItem
import com.yandex.plus.home.common.utils.collectLatestInScope
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.common.BasePlusPayActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.di.KoinModules
import com.yandex.plus.pay.ui.core.internal.di.scopeInject
import com.yandex.plus.pay.ui.core.internal.di.scopeViewModel
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityNavigator
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import component.ComponentHolder
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.parametersOf
import componentstate.ComponentState
import host.CheckoutHost
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityBinder
import ru.yandex.mobile.gasstations.R
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.ui.core.internal.navigation.isTablet
import kotlinx.parcelize.parcelableCreator
import java.util.UUID

internal class TarifficatorCheckoutActivity :
    BasePlusPayActivity<TarifficatorCheckoutActivity.Arguments, TarifficatorPaymentResultInternal>(
        R.layout.pay_sdk_activity_tarifficator_checkout,
        PayUILogTag.CHECKOUT
    ), CheckoutHost {

    private val dispatcher by scopeInject<CoroutineDispatcher>(KoinModules.CORE_DISPATCHER)

    /**
     * Built on first access from the parceled trace items and the core dispatcher, then handed to
     * the view model, so both share one trace instance.
     */
    internal val traceComponent: Lazy<PaymentTrace> = lazy {
        PaymentTrace.create(args.trace, dispatcher)
    }
    /**
     * Koin receives these values positionally, so their order must match the view model's
     * parameter definition.
     */
    private val viewModel by scopeViewModel<TarifficatorCheckoutViewModel> {
        parametersOf(
            args.offer,
            args.sessionId,
            args.analyticsParams,
            args.configuration,
            traceComponent.value
        )
    }

    private val dependencies by lazy { KoinTarifficatorCheckoutDependencies(this) }

    override fun getCheckoutDependencies() = dependencies

    private val resultRouter by scopeInject<PaymentResultRouter>()
    private val navigator by lazy { ActivityNavigator(this) }
    private val sdkBinder by scopeInject<ActivityBinder>()

    @Suppress("EmptyFunctionBlock")
    override fun ComponentHolder.resolveTheme(): ComponentState = getState()

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate. Tablets may rotate freely, while other
        // devices stay in sensor portrait. Any failure is only logged, so creation continues.
        try {
            val orientation = if (isTablet()) ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR else
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            requestedOrientation = orientation
        } catch (e: Throwable) {
            PlusSdkLogger.info(PlusLogTag.SDK, "Couldn't fix orientation for activity", e)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Unbinding here, paired with binding in onResumeFragments, keeps the router from navigating
     * through this activity while it is not resumed.
     */
    override fun onPause() {
        resultRouter.unbind()
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        sdkBinder.bind(this)
        // Collection runs in lifecycleScope, so it ends when the activity is destroyed.
        viewModel.coordinator.results.collectLatestInScope(
            lifecycleScope,
            ::handlePaymentResultChange
        )
    }

    /**
     * Null emissions leave the current result data untouched. Only a real result sets RESULT_OK.
     */
    private fun handlePaymentResultChange(result: TarifficatorPaymentResultInternal?) {
        if (result != null) {
            setResultData(Activity.RESULT_OK, result)
        }
    }

    @Suppress("EmptyFunctionBlock")
    override fun onResumeFragments() {
        super.onResumeFragments()
        resultRouter.bind(navigator)
    }

    /**
     * Shares RESULT_TAG with LaunchBuilder, so the close action and the launch contract use the
     * same key.
     */
    override fun getCloseAction(): String = RESULT_TAG

    /**
     * Launch input for the screen, with hand-written parceling whose write and read order must
     * stay in step.
     */
    data class Arguments(
        val offer: PlusPayCompositeOffers.Offer,
        val sessionId: UUID,
        val analyticsParams: PlusPayPaymentAnalyticsParams,
        val configuration: PlusPayUIPaymentConfiguration,
        val trace: List<PlusPayTraceItem>
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Fields are written in a fixed order: offer, UUID as serializable, analytics params,
         * configuration, then the trace count followed by each item. For example, two trace items
         * write the int 2 and then two parcelables. The configuration is written through its own
         * writeToParcel, so no type header precedes it.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(offer, flags)
            dest.writeSerializable(sessionId)
            dest.writeParcelable(analyticsParams, flags)
            configuration.writeToParcel(dest, flags)
            dest.writeInt(trace.size)
            for (traceItem in trace) {
                dest.writeParcelable(traceItem, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Arguments> = object : Parcelable.Creator<Arguments> {
                // Reads mirror writeToParcel exactly. The configuration is read with its parcelize
                // creator because no class name was written for it. The non-null assertions throw
                // if the offer, the analytics params or a trace item comes back null.
                override fun createFromParcel(source: Parcel) = Arguments(
                    offer = source.readParcelable<PlusPayCompositeOffers.Offer>(Arguments::class.java.classLoader)!!,
                    sessionId = source.readSerializable() as UUID,
                    analyticsParams = source.readParcelable<PlusPayPaymentAnalyticsParams>(
                        Arguments::class.java.classLoader
                    )!!,
                    configuration = parcelableCreator<PlusPayUIPaymentConfiguration>().createFromParcel(source),
                    trace = List(source.readInt()) {
                        // Builds a list of exactly the count read before it, consuming one
                        // parcelable per index.
                        source.readParcelable<PlusPayTraceItem>(Arguments::class.java.classLoader)!!
                    }
                )

                override fun newArray(size: Int): Array<Arguments?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Launch contract bound to this activity class and RESULT_TAG. The caller's cancelResult is
     * passed through to the base contract.
     */
    class LaunchBuilder(
        context: Context,
        koinId: String,
        cancelResult: Boolean
    ) : BasePlusPayActivity.BasePlusPayContract<Arguments, TarifficatorPaymentResultInternal>(
        context,
        koinId,
        TarifficatorCheckoutActivity::class.java,
        true,
        RESULT_TAG,
        cancelResult
    )

    companion object {
        private const val RESULT_TAG = "TarifficatorCheckoutActivity-result"
    }
}
