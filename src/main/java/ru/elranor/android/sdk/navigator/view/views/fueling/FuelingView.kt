/*
 * Shows the live state of one fueling order: a header with fuel name and column, a pump widget
 * with volume, cost and progress, a status text and a cancel button. The FuelingOrder comes from
 * the view's arguments bundle, and the OrderBuilder comes from the nearest ancestor that provides
 * one. bindState builds the FuelingViewModel from both, and onAttachedToWindow then subscribes to
 * its LiveData, so bindState has to run before attachment. While attached, the view tells a
 * DismissAllowedListener parent that the flow may not be dismissed.
 */
package ru.elranor.android.sdk.navigator.view.views.fueling

import analytics.FuelingAnalytics as AnalyticsReporter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import clicks.onClick
import interactor.OrderInteractor
import livedata.observe as observeChanges
import livedata.observeValues
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.di.SdkComponent
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.network.station.StationPollingManager
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.fuel.DismissAllowedListener
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowRouter
import ru.elranor.android.sdk.navigator.view.views.fuel.OrderBuilderProvider
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder
import ru.elranor.android.sdk.navigator.view.widgets.TitleHeaderView
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpView
import ru.elranor.ui.RoundButton
import ru.elranor.utils.extensions.setShownIf
import ru.elranor.utils.extensions.setVisibleIf
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screens.ViewState
import state.FuelingState

@SuppressLint("ViewConstructor")
class FuelingView(context: Context) : BaseView(context) {

    companion object {

        const val KEY_FUELING_ORDER = "KEY_FUELING_ORDER"

        /**
         * On API 33 and later, the typed getSerializable overload is used; on older versions the
         * untyped result is cast. Either way, a missing or wrongly typed entry throws instead of
         * returning null.
         */
        fun fromArguments(arguments: Bundle): FuelingOrder {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable(KEY_FUELING_ORDER, FuelingOrder::class.java)!!
            } else {
                (arguments.getSerializable(KEY_FUELING_ORDER) as? FuelingOrder)!!
            }
        }
    }

    /**
     * Walks up the parent chain to the first OrderBuilderProvider. This throws if there is none or
     * if its builder is null, so it must first be read after the view is in the hierarchy.
     */
    private val orderBuilder: OrderBuilder by lazy {
        var v = parent
        while (v != null && v !is OrderBuilderProvider) {
            v = v.parent
        }
        (v as OrderBuilderProvider).orderBuilder!!
    }

    private val fuelingOrder: FuelingOrder by lazy {
        fromArguments(arguments!!)
    }

    /**
     * Created only in bindState. The observers in onAttachedToWindow and getViewModel would throw
     * if it were still uninitialized.
     */
    private lateinit var viewModel: FuelingViewModel

    init {
        View.inflate(context, R.layout.tanker_view_fueling, this)

        // The cancel button background is a drawable whose alpha comes from an integer resource,
        // applied before the drawable is set as the button's frame.
        val cancelButtonColor = ColorResolver.resolveDrawable(context, R.drawable.tanker_bg_cancel_fuel).apply {
            alpha = resources.getInteger(R.integer.tanker_btn_cancel_alpha)
        }
        findViewById<RoundButton>(R.id.cancelBtn).apply {
            setIconTint(R.color.tanker_cancel_icon)
            setIcon(R.drawable.tanker_ic_cancel_fuel)
            setBackgroundFrame(cancelButtonColor)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? DismissAllowedListener)?.onDismissAllowedChanged(false)

        // The header title may be null when the order has no fuel, while the subtitle always shows
        // the column id through a format string.
        fuelingOrder.run {
            findViewById<TitleHeaderView>(R.id.headerView).setTitle(fuel?.fullName)
            findViewById<TitleHeaderView>(R.id.headerView).setSubtitle(
                context.getString(
                    R.string.column_format_v2,
                    columnId
                )
            )
        }

        viewModel.volumeUnit.observeValues(this) {
            findViewById<PumpView>(R.id.pumpView).volumeUnit = it
        }
        viewModel.currencySymbol.observeValues(this) {
            findViewById<PumpView>(R.id.pumpView).currencySymbol = it
        }
        // The cancel button appears only after a failed cancel, and the status text is shown only
        // while no failure is reported.
        viewModel.cancelFailed.observeChanges(this) { isFail ->
            findViewById<RoundButton>(R.id.cancelBtn).setVisibleIf(isFail)
            findViewById<TextView>(R.id.tankerStatusTv).setShownIf(!isFail)
        }

        // A Filled status shows the pump in its Init state with the final figures. A Fueling
        // status shows it in its Fueling state, with stopProgress following the order's
        // isRequested flag.
        viewModel.state.observeChanges(this) { status ->
            when (status) {
                is FuelingState.Filled -> {
                    findViewById<TextView>(R.id.tankerStatusTv).text = status.status
                    findViewById<PumpView>(R.id.pumpView).state =
                            PumpView.State.Init(
                                volume = status.volume,
                                cost = status.sum,
                                progress = status.fullness.toFloat()
                            )
                }

                is FuelingState.Fueling -> {
                    findViewById<TextView>(R.id.tankerStatusTv).text = status.status
                    findViewById<PumpView>(R.id.pumpView).state =
                            PumpView.State.Fueling(
                                volume = status.volume,
                                cost = status.sum,
                                progress = status.fullness.toFloat(),
                                stopProgress = status.isRequested
                            )
                }
            }
        }
    }

    /**
     * Dismissal is allowed again before the base class detaches the view.
     */
    override fun onDetachedFromWindow() {
        (parent as? DismissAllowedListener)?.onDismissAllowedChanged(true)
        super.onDetachedFromWindow()
    }

    override fun bindState(state: ViewState) {
        // The model is built once per view instance, so repeated bindState calls keep the same
        // model and only re-register the cancel click. The polling manager takes its clients and
        // coroutine scope from the SDK component.
        if (!::viewModel.isInitialized) viewModel = FuelingViewModel(
            resourceProvider = ContextProvider(context.applicationContext),
            analytics = AnalyticsReporter(context.applicationContext),
            orderBuilder = orderBuilder,
            fuelingOrder = fuelingOrder,
            orderInteractor = OrderInteractor(router as FuelFlowRouter),
            settingsStorage = SettingsPreferenceStorage(context.applicationContext),
            pollingManager = StationPollingManager(
                xivaClient = (TankerSdk.sdkComponent as SdkComponent).xivaClient,
                clientApi = (TankerSdk.sdkComponent as SdkComponent).clientApi,
                scope = (TankerSdk.sdkComponent as SdkComponent).navigator.get()
            )
        )

        // Cancel clicks go straight to the model; their outcome comes back through cancelFailed.
        findViewById<RoundButton>(R.id.cancelBtn).onClick {
            viewModel.onCancelOrderClick()
        }
    }

    override fun getViewModel(): BaseViewModel = viewModel
}
