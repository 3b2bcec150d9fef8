/*
 * Hosts a payment flow for one offer, started through the Launcher contract with parcelable
 * Arguments and closed with a result under RESULT_TAG. The view model is built from those
 * arguments by scoped injection. Navigation goes through a router that is bound to this activity's
 * navigator only between onResumeFragments and onPause. Back presses either pop a fragment or send
 * a close command. finish builds the result in a coroutine before actually closing.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityBinder
import com.yandex.plus.core.paytrace.PlusPayTraceItem
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.common.BasePlusPayActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.SilentPaymentFragment
import component.ComponentHolder
import kotlinx.coroutines.launch
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityNavigator as PayNavigator
import com.yandex.plus.pay.ui.core.internal.di.scopeInject
import com.yandex.plus.pay.ui.core.internal.di.scopeViewModel
import kotlinx.parcelize.parcelableCreator
import org.koin.core.parameter.parametersOf
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import ru.yandex.mobile.gasstations.R
import java.util.UUID

internal class TarifficatorFlowActivity : BasePlusPayActivity<TarifficatorFlowActivity.Arguments, TarifficatorPaymentResultInternal>(
    R.layout.pay_sdk_activity_tarifficator,
    PayUILogTag.TARIFFICATOR
) {

    class Launcher(
        context: Context,
        koinId: String
    ) : BasePlusPayActivity.BasePlusPayContract<Arguments, TarifficatorPaymentResultInternal>(
        context,
        koinId,
        TarifficatorFlowActivity::class.java,
        true,
        RESULT_TAG,
        true
    )

    data class Arguments(
        val offer: Offer,
        val sessionId: UUID,
        val analyticsParams: PlusPayPaymentAnalyticsParams,
        val configuration: PlusPayUIPaymentConfiguration,
        val trace: List<PlusPayTraceItem>
    ) : Parcelable {

        override fun describeContents() = 0

        /**
         * The write order here (offer, sessionId, analyticsParams, configuration, trace count,
         * trace items) must match the read order in createFromParcel exactly, or every later field
         * is misread.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(offer, flags)
            parcel.writeSerializable(sessionId)
            parcel.writeParcelable(analyticsParams, flags)
            // Configuration is written by its own writeToParcel with no class marker, so it is
            // read back with parcelableCreator and not readParcelable.
            configuration.writeToParcel(parcel, flags)
            // The size prefix tells the reader how many items follow: a trace of 2 writes 2 and
            // then two parcelables, and an empty trace writes only 0.
            parcel.writeInt(trace.size)
            for (i in trace) {
                parcel.writeParcelable(i, flags)
            }
        }

        override fun toString() = "Arguments(offer=$offer, sessionId=$sessionId, analyticsParams=$analyticsParams, configuration=$configuration, trace=$trace)"

        companion object CREATOR : Parcelable.Creator<Arguments> {
            override fun createFromParcel(parcel: Parcel) = Arguments(
                offer = parcel.readParcelable<Offer>(Arguments::class.java.classLoader) as Offer,
                sessionId = parcel.readSerializable() as UUID,
                analyticsParams = parcel.readParcelable<PlusPayPaymentAnalyticsParams>(Arguments::class.java.classLoader) as PlusPayPaymentAnalyticsParams,
                configuration = parcelableCreator<PlusPayUIPaymentConfiguration>().createFromParcel(parcel),
                trace = List(parcel.readInt()) {
                    parcel.readParcelable<PlusPayTraceItem>(Arguments::class.java.classLoader) as PlusPayTraceItem
                }
            )

            override fun newArray(size: Int) = arrayOfNulls<Arguments>(size)
        }
    }

    /**
     * Uses the same tag that Launcher passes to its contract.
     */
    override fun getCloseAction() = RESULT_TAG

    private val navigatorHolder: PaymentResultRouter by scopeInject()

    private val navigator by lazy { PayNavigator(this) }
    private val initializer: ActivityBinder by scopeInject()

    /**
     * args is read only when the view model is first accessed, and its five values are passed as
     * Koin parameters in this order.
     */
    private val viewModel: TarifficatorFlowViewModel by scopeViewModel {
        parametersOf(args.offer, args.sessionId, args.analyticsParams, args.configuration, args.trace)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this activity's lifecycle; with an empty fragment back stack the flow is closed
        // through the view model, otherwise only the top fragment is popped.
        onBackPressedDispatcher.addCallback(owner = this) {
            if (supportFragmentManager.backStackEntryCount == 0) {
                viewModel.paymentCommands.close()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The first screen is shown only when savedInstanceState is null, because after recreation
        // the fragment manager restores the existing fragments.
        initializer.bind(this)
        // Forces the view model to be created.
        viewModel
        // The flow opens on its silent payment screen.
        if (savedInstanceState == null) navigatorHolder.execute { it.show(SilentPaymentFragment()) }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Navigation commands reach the navigator only while fragments are resumed; onPause
        // unbinds it again.
        navigatorHolder.bind(navigator)
    }

    override fun onPause() {
        navigatorHolder.unbind()
        super.onPause()
    }

    override fun ComponentHolder.resolveTheme() = getState()

    override fun finish() {
        // The result is built asynchronously before the activity actually finishes.
        lifecycleScope.launch {
            // The result code is always RESULT_OK, and super.finish runs only after the result
            // data is set.
            setResultData(
                Activity.RESULT_OK,
                viewModel.finishBuilder.build()
            )
            super.finish()
        }
    }

    private companion object {

        const val RESULT_TAG = "TarifficatorFlowActivity-result"
    }
}
