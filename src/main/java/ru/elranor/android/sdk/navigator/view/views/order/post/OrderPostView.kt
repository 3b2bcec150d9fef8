/*
 * Drives the screen of a pump that is paid after fuelling. bindState creates the view model once,
 * using the order builder and voice-hint manager found among ancestor views, and wires the prices,
 * pay and retry buttons. onAttachedToWindow then observes the model: each view state toggles the
 * preload panel, the pump and the pay and retry buttons, and sets the status text and pump
 * figures. Payment goes through orderActions, which open payment on the fuel-flow router and, once
 * an order exists, put the order screen in this screen's place. bindState must run before
 * attachment, because observing reads viewModel.
 */
package ru.elranor.android.sdk.navigator.view.views.order.post

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import clicks.onClick
import livedata.observe
import livedata.observeValues
import navigation.OrderActions
import orderstate.ViewState as PostPayState
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.navigation.OrderPostOffersScreen
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowRouter
import ru.elranor.android.sdk.navigator.view.views.fuel.OrderBuilderProvider
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder
import ru.elranor.android.sdk.navigator.view.widgets.TitleHeaderView
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpView
import ru.elranor.utils.extensions.setVisible
import ru.elranor.viewmodel.BaseViewModel
import ru.elranor.voicehints.VoiceHintsHost
import ru.yandex.mobile.gasstations.R
import screens.OrderScreen
import screens.ViewState

/**
 * The pump of a station paid after fuelling: the server's state of the pump is polled (free, fuelling, done), and
 * the fuelling done is paid in the payment flow; the station's prices open over it.
 */
@SuppressLint("ViewConstructor")
class OrderPostView(context: Context) : BaseView(context) {

    /**
     * Taken from the nearest ancestor that is an OrderBuilderProvider, and it throws if that
     * provider holds no builder.
     */
    private val orderBuilder: OrderBuilder by lazy { findParent<OrderBuilderProvider>().orderBuilder!! }

    private lateinit var viewModel: OrderPostViewModel

    init {
        View.inflate(context, R.layout.tanker_view_order_post, this)
        id = R.id.tanker_post_order
    }

    /**
     * Walks up the parent chain to the first parent of type T; if there is none, host ends as null
     * and the cast throws, so a missing host fails at this point.
     */
    private inline fun <reified T> findParent(): T {
        var host = parent
        while (host != null && host !is T) host = host.parent
        return host as T
    }

    /**
     * Casts the base view's router on each read, so this view works only inside the fuel flow.
     */
    private val flowRouter get() = router as FuelFlowRouter

    /** The sheet's way to payment and on to the paid order's fuelling. */
    private val orderActions = object : OrderActions {
        override fun openPayment(orderBuilder: OrderBuilder, account: TankerSdkAccount, environment: TankerSdkEnvironment) =
            flowRouter.openPayment(orderBuilder, account, environment)

        // replaceScreen makes the order screen take this pump screen's place rather than open
        // above it.
        override fun onPaymentOrdered(orderBuilder: OrderBuilder, order: FuelingOrder, json: String?) =
            flowRouter.replaceScreen(OrderScreen(order, json, order.orderId, orderBuilder))

        // Completion is handled like ordering: the same order screen replaces this one.
        override fun onPaymentCompleted(order: FuelingOrder, json: String?, orderId: String, orderBuilder: OrderBuilder) =
            onPaymentOrdered(orderBuilder, order, json)
    }

    override fun bindState(state: ViewState) {
        // The model is created only on the first bindState; later calls keep it and its state, and
        // only reattach the click handlers.
        if (!::viewModel.isInitialized) viewModel = OrderPostViewModel(
            state = state,
            orderBuilder = orderBuilder,
            orderActions = orderActions,
            settingsStorage = SettingsPreferenceStorage(context.applicationContext),
            resources = ContextProvider(context.applicationContext),
            voiceHintsManager = findParent<VoiceHintsHost>().voiceHintManager!!,
        )
        val preload = findViewById<OrderPostPreloadView>(R.id.preloadView)
        // The prices screen gets the model's current list, or an empty list while none has loaded.
        preload.onPricesClick = {
            flowRouter.navigate(OrderPostOffersScreen(viewModel.fuelPriceList.value.orEmpty(), viewModel.currencySymbol.value))
        }
        findViewById<View>(R.id.payBtn).onClick { viewModel.pay() }
        findViewById<View>(R.id.retryBtn).onClick { viewModel.onRetryClick() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val header = findViewById<TitleHeaderView>(R.id.headerView)
        val pump = findViewById<PumpView>(R.id.pumpView)
        val status = findViewById<TextView>(R.id.tankerStatusTv)
        // Uses this view as lifecycle owner; reading viewModel here throws
        // UninitializedPropertyAccessException if bindState has not yet run.
        viewModel.columnTitle.observe(this) { header.setTitle(it) }
        viewModel.stationName.observe(this) { header.setSubtitle(it) }
        viewModel.soundButtonState.observeValues(this) { header.setSoundButtonState(it) }
        // When the model has no unit, the order builder's unit is used.
        viewModel.fuelUnit.observe(this) { pump.volumeUnit = it ?: orderBuilder.volumeUnit }
        viewModel.currencySymbol.observe(this) { pump.currencySymbol = it }
        viewModel.viewState.observeValues(this) { state ->
            findViewById<View>(R.id.preloadView).setVisible(state is PostPayState.Loading || state is PostPayState.Free)
            pump.setVisible(state is PostPayState.Fueling || state is PostPayState.Success)
            findViewById<View>(R.id.payBtn).setVisible(state is PostPayState.Success)
            findViewById<View>(R.id.retryBtn).setVisible(state is PostPayState.Error)
            // Any state not listed, Loading included, clears the status text.
            status.text = when (state) {
                is PostPayState.Free -> context.getString(R.string.tanker_postpay_start)
                is PostPayState.Fueling -> state.description
                is PostPayState.MasterMassFueling -> state.message
                is PostPayState.Success -> context.getString(R.string.tanker_postpay_done)
                is PostPayState.Error -> state.error
                else -> null
            }
            // Free fills the preload panel from the station balance and the builder's prices,
            // while Fueling and Success push volume, amount and percentage into the pump. Other
            // states touch neither, so both keep their last figures.
            when (state) {
                is PostPayState.Free -> findViewById<OrderPostPreloadView>(R.id.preloadView).setData(
                    OrderPostPreloadView.Info(state.stationBalance, null, orderBuilder.fuelPriceList.isNotEmpty(), orderBuilder.currencySymbol)
                )
                is PostPayState.Fueling -> pump.state = PumpView.State.Fueling(state.fueledVolume, state.fueledAmount, state.percentage)
                is PostPayState.Success -> pump.state = PumpView.State.Completed(state.fueledVolume, state.fueledAmount, state.percentage)
                else -> Unit
            }
        }
    }

    override fun getViewModel(): BaseViewModel = viewModel
}
