/*
 * Shows the pre-order step, where the user picks an amount on a PumpView and then confirms or
 * pays. Pump callbacks forward taps, holds and slider moves to OrderPreViewModel, and
 * onAttachedToWindow binds the view model's live data back to the header, pump, hint and balance
 * text. The OrderBuilder comes from the nearest FuelFlowHost ancestor. bindState must run before
 * onAttachedToWindow, because attaching reads the lateinit viewModel that bindState creates.
 */
package ru.elranor.android.sdk.navigator.view.views.order.pre

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewParent

import resources.ColorResolver

import com.github.terrakok.cicerone.Forward as ShowScreen

import screens.ViewState

import drawables.HintBackgroundDrawable

import kotlinx.android.synthetic.main.tanker_view_order_pre.view.*

import livedata.observe
import livedata.subscribe as observeNullable

import clicks.onClick

import pins.getFuelDrawable
import ru.elranor.android.sdk.navigator.analytics.Analytics

import ru.elranor.android.sdk.navigator.Constants.OrderPlaceholderEvent
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.navigation.ValueInputDialogScreen
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowHost
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowRouter
import ru.elranor.android.sdk.navigator.view.views.valueinput.ValueInputArguments
import ru.elranor.android.sdk.navigator.view.widgets.ScrollingProgressBarView
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpView
import ru.elranor.utils.extensions.setVisible
import ru.elranor.viewmodel.BaseViewModel

import ru.yandex.mobile.gasstations.R

import providers.ContextProvider

@SuppressLint("ViewConstructor")
class OrderPreView(context: Context) : BaseView(context) {


    /**
     * Created once, on the first bindState call, and reused by later calls; reading it before then
     * throws.
     */
    private lateinit var viewModel: OrderPreViewModel

    // Order builder of the nearest FuelFlowHost among the parents
    private val orderBuilder: OrderBuilder by lazy {
        // Walks up the parents until it reaches a FuelFlowHost. If there is none, or its
        // orderBuilder is null, the !! throws. Because the value is lazy, the view must already
        // sit under a host the first time it is read, which happens in bindState.
        var viewParent: ViewParent? = parent
        while (viewParent != null && viewParent !is FuelFlowHost) {
            viewParent = viewParent.parent
        }
        (viewParent as FuelFlowHost?)!!.orderBuilder!!
    }
    /**
     * Lazy, and the !! throws if arguments is null when it is first read in bindState.
     */
    private val canGoBack: Boolean by lazy { arguments!!.getBoolean("KEY_CAN_GO_BACK") }

    init {
        id = R.id.tanker_pre_order
        inflate(context, R.layout.tanker_view_order_pre, this)

        hintContainer.background = HintBackgroundDrawable(context)

        // The slider position is used directly as the index of the selected order item.
        pumpView.onProgressChanged = { progress ->
            viewModel.selectedIndex = progress
            viewModel.selectItem(progress)
        }

        payBtn.onClick { viewModel.showFuelNotification() }

        pumpView.run {
            // Toggles between full and half tank. With 10 items, if selectedIndex is 9 it selects
            // half tank; from any other index, such as 3, it jumps to index 9.
            onFullTankClick = {
                Analytics.reportEvent(OrderPlaceholderEvent.FullTankTap, true)
                if (viewModel.selectedIndex == viewModel.orderItems.size - 1)
                    viewModel.selectHalfTank()
                else
                    viewModel.selectIndex(viewModel.orderItems.size - 1)
            }
            onPlusClick = { Analytics.reportEvent(OrderPlaceholderEvent.PlusTap, it); viewModel.applyStep(OrderPreViewModel.StepOperation.Plus) }
            onMinusClick = { Analytics.reportEvent(OrderPlaceholderEvent.MinusTap, it); viewModel.applyStep(OrderPreViewModel.StepOperation.Minus) }
            // Opens the sum input only when there are order items. The allowed range runs from the
            // lowest to the highest item price, and the result key is passed to the screen.
            // subscribeResults is called before the screen is opened.
            onSumClick = { Analytics.reportEvent(OrderPlaceholderEvent.CostTap, it); viewModel.orderItems.takeIf { it.isNotEmpty() }?.let {
                    viewModel.subscribeResults()
                    viewModel.router.executeCommand(ShowScreen(
                            ValueInputDialogScreen(
                                    ValueInputArguments(
                                            min = it.minOf { it.price },
                                            max = it.maxOf { it.price },
                                            currencySymbol = viewModel.orderBuilder.currencySymbol
                                    ),
                                    "RESULT_KEY_SUM_INPUT"
                            )))
                }
            }
            onVolumeClick = { Analytics.reportEvent(OrderPlaceholderEvent.VolumeTap, it); viewModel.openTankSizeChanger() }
            // Holding plus or minus starts repeated steps in the view model; releasing cancels
            // that job, if one exists.
            onPlusHold = { viewModel.startHoldProgress(OrderPreViewModel.StepOperation.Plus) }
            onMinusHold = { viewModel.startHoldProgress(OrderPreViewModel.StepOperation.Minus) }
            onUnHold = { viewModel.holdProgressJob?.cancel() }
            // The swipe is reported only when the callback's flag is false.
            onMoveStart = { if (!it) Analytics.reportEvent(OrderPlaceholderEvent.SliderSwipe, true) }
            onSliderTap = { Analytics.reportEvent(OrderPlaceholderEvent.SliderTap, true)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        headerView.setTitle(orderBuilder.productName)
        // For a car wash the subtitle is the station name; otherwise it is the formatted column.
        if (orderBuilder.isCarWash)
            headerView.setSubtitle(orderBuilder.stationInfo?.station?.name)
        else
            headerView.setSubtitle(context.getString(R.string.column_format_v2, orderBuilder.column))

        // Shows the confirm title when a service fee is set, and the pay title otherwise.
        payBtn.setTitle(
                if (orderBuilder.serviceFee != null) R.string.tanker_btn_confirm
                else R.string.tanker_button_pay)

        pumpView.run {
            mode = if (orderBuilder.stationType == ObjectType.CarWash.rawValue) PumpView.Mode.Wash else PumpView.Mode.Fuel
            showButtons()
        }

        viewModel.volumeUnit.observeNullable(this) { pumpView.volumeUnit = it }
        viewModel.currencySymbol.observeNullable(this) { pumpView.currencySymbol = it }

        viewModel.indexRange.observe(this) { pumpView.progressRange = IntRange(it.first, it.last) }
        // Animated events move the slider smoothly; any other event sets the progress at once.
        viewModel.scrollEvents.observe(this) { event ->
            pumpView.run {
                if (event is OrderPreViewModel.ScrollEvent.Animated)
                    setProgressWithAnim(event.index)
                else
                    progress = event.index
            }
        }

        viewModel.selectedItem.observe(this) { pumpView.state = PumpView.State.Ordered(it) }

        // Hides the hint container when the message is null or blank; touches clear the message,
        // which hides it.
        viewModel.fuelingMessage.observeNullable(this) { message ->
            tankerHintTv.setText(message)
            hintContainer.setVisible(!message.isNullOrBlank())
        }

        viewModel.limitSettings.observe(this) { limits ->
            pumpView.run {
                // Markers are rebuilt from scratch on each emission. Only indices strictly between
                // 0 and the range's last value are drawn. With a range of 0..20, index 5 is added
                // as a fraction, while 0 and 20 are skipped.
                val fuelAmountProgressView = findViewById<ScrollingProgressBarView>(R.id.fuelAmountProgressView)
                fuelAmountProgressView.limits.clear()
                limits.forEach { (index, color) ->
                    if (index > 0 && index < progressRange.last) {
                        fuelAmountProgressView.limits.add(ScrollingProgressBarView.LimitSettings(index.progressToFraction(), color))
                        fuelAmountProgressView.invalidate()
                    }
                }
            }
        }

        viewModel.availableBalance.observeNullable(this) {
            // With no balance, an empty label and index -1 are passed.
            if (it != null) {
                pumpView.setBalance(it.sumFormatted, it.indexInOrderRange)
            } else {
                pumpView.setBalance("", -1)
            }
        }

        // The same colour is applied to the message and the edit buttons; the message is hidden
        // when blank.
        viewModel.balanceInfo.observe(this) { (color, message) ->
            splitLimitMsgTv.run {
                text = message
                setTextColor(ColorResolver.getColor(context, color))
                setVisible(message.isNotBlank())
            }
            pumpView.setEditButtonsTextColor(color)
        }

    }

    /**
     * Any touch that reaches this view clears the fueling message before normal handling, and the
     * return value is unchanged.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        viewModel.fuelingMessage.value = null
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        viewModel.fuelingMessage.value = null
        return super.onTouchEvent(ev)
    }

    override fun bindState(state: ViewState) {
        // The saved state is used only when the view model is first created; later calls keep the
        // existing view model.
        if (!::viewModel.isInitialized) {
            viewModel = OrderPreViewModel(
                    savedState = state,
                    orderBuilder = orderBuilder,
                    router = router as FuelFlowRouter,
                    settingsStorage = SettingsPreferenceStorage(context),
                    resourceProvider = ContextProvider(context.applicationContext)
            )
        }
        // The button background depends on the station type.
        payBtn.setBackground(getFuelDrawable(orderBuilder.stationType, true))

        // The back handler is installed only when the argument allows going back.
        if (canGoBack) {
            headerView.onBackClick = { router?.back() }
        }
    }

    /**
     * Throws if called before bindState has created the view model.
     */
    override fun getViewModel(): BaseViewModel = viewModel

    companion object
}
