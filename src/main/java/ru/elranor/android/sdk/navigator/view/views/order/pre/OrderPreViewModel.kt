/*
 * Builds a price-sorted list of selectable order amounts (money steps, whole litres and a full
 * tank) from the order builder's station range, fuel price and stored tank size, then picks a
 * starting item that matches the user's previous order. Selection runs selectIndex → selectItem →
 * updateLimits: each step writes the chosen type and volume back into orderBuilder, and
 * updateLimits recomputes the balance and split-limit markers published through LiveData. Result
 * listeners on TankerSdk.paymentSessionFactory return typed sums and tank-size changes, and
 * OrderEventBus order-created events move on to the order screen. Payment goes through
 * showFuelNotification, which can show one fuel dialog first, then toPayment, which asks for auth
 * when there is no account.
 */
package ru.elranor.android.sdk.navigator.view.views.order.pre

import androidx.annotation.ColorRes
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import events.OrderEvent
import events.OrderEventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import providers.ContextProvider as ResourceProvider
import routing.DialogState
import ru.elranor.android.sdk.navigator.Constants.Event
import ru.elranor.android.sdk.navigator.Constants.FullTankSource
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderLimit
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.UserTraining
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.navigation.ConstructorDialogScreen
import ru.elranor.android.sdk.navigator.view.navigation.TankSizeChangerScreen
import ru.elranor.viewmodel.ViewScreenViewModel
import ru.yandex.mobile.gasstations.R
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowRouter as OrderRouter
import screens.OrderScreen
import screens.PreOrderPaymentSystemScreen
import screens.ViewState as SavedStateStore
import utils.toPriceWithCurrencyCode as formatSum
import kotlin.math.max
import kotlin.math.min

/**
 * selectedIndex points into orderItems, but selectedItem is not always orderItems[selectedIndex]:
 * selectByMoney stores a fresh item for the exact typed sum.
 */
internal class OrderPreViewModel(
    private val savedState: SavedStateStore,
    val orderBuilder: OrderBuilder,
    val router: OrderRouter,
    private val settingsStorage: SettingsPreferenceStorage,
    private val resourceProvider: ResourceProvider,
) : ViewScreenViewModel() {

    /**
     * The two KEY_ values are savedState flags that make the wash guide and the fuel notification
     * appear once per saved state; the RESULT_ keys name the result channels this view model
     * listens on.
     */
    private companion object {
        private const val KEY_GUIDE_WASH_SHOWN = "KEY_GUIDE_WASH_SHOWN"
        private const val KEY_NOTIFICATION_WAS_SHOWN = "KEY_NOTIFICATION_WAS_SHOWN"
        private const val RESULT_KEY_FUEL_NOTIFICATION = "RESULT_KEY_FUEL_NOTIFICATION"
        private const val RESULT_KEY_SUM_INPUT = "RESULT_KEY_SUM_INPUT"
        private const val RESULT_TANK_VOLUME_CHANGED = "RESULT_TANK_VOLUME_CHANGED"
    }

    private val orderEventBus = OrderEventBus
    private val tankerSdk = TankerSdk

    /**
     * Replaced as a whole by buildOrderItems and kept sorted by ascending price.
     */
    var orderItems: ArrayList<OrderItem> = arrayListOf()
    /**
     * -1 means nothing is selected; selectIndex and selectByMoney only store indices inside
     * orderItems.
     */
    var selectedIndex: Int = -1
    val scrollEvents = MutableLiveData<ScrollEvent>()
    val selectedItem = MutableLiveData<OrderItem>()
    val indexRange = MutableLiveData<IntRange>()
    val fuelingMessage = MutableLiveData<String?>()
    val volumeUnit = MutableLiveData<String>().apply { value = orderBuilder.volumeUnit }
    val currencySymbol = MutableLiveData<String>().apply { value = orderBuilder.currencySymbol }
    /**
     * The same list instance is cleared and refilled by every updateLimits call and then posted as
     * limitSettings.
     */
    private val limitMarkers = arrayListOf<LimitSettings>()

    /**
     * A text color with an empty message, used whenever no split-balance message applies.
     */
    private val defaultBalanceSettings: BalanceInfoSettings by lazy {
        BalanceInfoSettings(R.color.tanker_textColorAlpha100, "")
    }

    val balanceInfo = MutableLiveData<BalanceInfoSettings>().apply { value = defaultBalanceSettings }
    val availableBalance = MutableLiveData<AvailableBalance?>()
    val limitSettings = MutableLiveData<List<LimitSettings>>()

    /**
     * Each handler is disposed before it is registered again and in onDestroyed, so one callback
     * is active per key.
     */
    private var sumInputListener: ResultListenerHandler? = null
    private var tankVolumeListener: ResultListenerHandler? = null
    private var fuelNotificationListener: ResultListenerHandler? = null

    /**
     * The order matters: the list must be built before the previous order can be matched.
     * updateLimits runs at the end because selectIndex does nothing when there are fewer than two
     * items.
     */
    init {
        subscribeResults()
        buildOrderItems()

        val stationUserOrder = orderBuilder.stationUserOrder
        // Money items are matched by price and the others by volume, with exact Double equality
        // and the same type. For example, a previous Liters order of 20.0 matches the Liters item
        // of 20 L but not a FullTank item of 20 L.
        val foundIndex = orderItems.withIndex().firstOrNull { possibleItem ->
            val typeIsCorrect = stationUserOrder.orderType == possibleItem.value.type
            val volumeIsCorrect = (if (possibleItem.value.type == OrderType.Money)
                possibleItem.value.price
            else
                possibleItem.value.volume) == stationUserOrder.orderVolume
            typeIsCorrect && volumeIsCorrect
        }?.index ?: -1

        if (foundIndex > -1) {
            selectIndex(foundIndex)
        } else {
            when (orderBuilder.stationUserOrder.orderType) {
                OrderType.Money -> selectByMoney(orderBuilder.stationUserOrder.orderVolume)
                else -> selectHalfTank()
            }
        }

        updateLimits()

        // Showing the guide is recorded both in savedState and in orderBuilder.training, so it
        // opens at most once.
        val isGuideShown = savedState.get(KEY_GUIDE_WASH_SHOWN) as? Boolean
        if (isGuideShown != true && !orderBuilder.training.contains(UserTraining.PREPAY)) {
            savedState.set(KEY_GUIDE_WASH_SHOWN, true)
            orderBuilder.training += UserTraining.PREPAY
            router.navigate(PreOrderPaymentSystemScreen())
        }
    }

    override fun onCreated() {
        subscribeFuelNotification()
        // Only events for this order are handled. On OrderCreated, DialogState(null) is sent
        // before navigating to the order screen.
        orderEventBus.events.filter { it.orderId == orderBuilder.orderId }
            .onEach {
                when (it) {
                    is OrderEvent.OrderCreated -> {
                        router.showDialog(DialogState(null))
                        router.navigate(OrderScreen(it.order, it.json, it.orderId, orderBuilder))
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    override fun onDestroyed() {
        fuelNotificationListener?.dispose()
        holdProgressJob?.cancel()
        fullTankJob?.cancel()
        tankVolumeListener?.dispose()
        sumInputListener?.dispose()
        super.onDestroyed()
    }

    override fun onStarted() {
        // The message is kept only when it is not blank, the station is not a barcode-payment
        // object and the payment alert has not been shown.
        fuelingMessage.value = orderBuilder.stationInfo?.fuelingMessage?.takeIf {
            it.isNotBlank() && orderBuilder.stationInfo?.station?.objectType != ObjectType.BarcodePayment.rawValue && !orderBuilder.showAlertPayment
        }

        // The flag is set after the message is computed, so the next onStarted computes null for
        // it.
        if (orderBuilder.stationInfo?.postPay == true && !orderBuilder.showAlertPayment) {
            orderBuilder.showAlertPayment = true
        }

        // On restart the current index is re-selected, which re-emits the scroll event and limits.
        // A typed sum is kept, and only its scroll event and limits are re-emitted.
        if (selectedIndex > -1) {
            if (selectedItem.value === orderItems.getOrNull(selectedIndex)) {
                selectIndex(selectedIndex)
            } else {
                scrollEvents.value = ScrollEvent.Instant(selectedIndex)
                updateLimits()
            }
        }
    }

    /**
     * Cancels any earlier hold so only one loop runs, then repeats applyStep every 100 ms until
     * cancelled. runCatching absorbs the CancellationException thrown by delay.
     */
    fun startHoldProgress(step: StepOperation) {
        holdProgressJob?.cancel()
        holdProgressJob = viewModelScope.launch {
            runCatching {
                do {
                    applyStep(step)
                    delay(100)
                } while (isActive)
            }
        }
    }

    /**
     * A Minus step before the first item does nothing. A Plus step past the last item stops the
     * hold loop and opens the tank-size screen.
     */
    fun applyStep(step: StepOperation) {
        when (val nextIndex = selectedIndex + when (step) {
            is StepOperation.Minus -> -1
            is StepOperation.Plus -> +1
        }) {
            in orderItems.indices -> selectIndex(nextIndex)
            else -> {
                if (selectedIndex == orderItems.size - 1 && step is StepOperation.Plus) {
                    holdProgressJob?.cancel()

                    // While the 500 ms job is active, further Plus steps past the end are ignored.
                    if (fullTankJob?.isActive != true) {
                        // the job stays active for a while so that repeated steps do not reopen the screen
                        fullTankJob = viewModelScope.launch {
                            openTankSizeChanger()
                            delay(500)
                        }
                    }
                }
            }
        }
    }

    /**
     * Public and reassignable from outside; cancelled in onDestroyed.
     */
    var holdProgressJob: Job? = null
    private var fullTankJob: Job? = null

    /**
     * Example with price 50, no fee, a stored tank of 40 L and a money minimum of 100: the money
     * ceiling is 2000, litre items 1–40 cost 50–2000, and 1 L and 2 L are skipped because 50 and
     * 100 are not above 100. A 40 L FullTank item at 2000 follows.
     */
    private fun buildOrderItems() {
        val list = arrayListOf<OrderItem>()
        var fullTankVolume = settingsStorage.getFullTankSize(orderBuilder.fullTank)

        // The stored tank size is capped at the station's litre maximum before any item is built.
        if (fullTankVolume > orderBuilder.stationOrderRange.litre.max) {
            fullTankVolume = orderBuilder.stationOrderRange.litre.max
        }

        // Car washes use the station's money maximum and get only money items; fuel uses the cost
        // of a full tank.
        val max = if (orderBuilder.isCarWash) {
            orderBuilder.stationOrderRange.money.max
        } else {
            orderBuilder.price * fullTankVolume
        }

        orderBuilder.stationOrderRange.money.getRange(max).forEach {
            // Each value from getRange(max) becomes a money item whose volume is the sum minus the
            // service fee, divided by the price.
            list.add(OrderItem(
                price = it,
                volume = (it - serviceFeeCost) / orderBuilder.price,
                type = OrderType.Money
            ))
        }

        if (!orderBuilder.isCarWash) {
            for (volume in 1..fullTankVolume.toInt()) {
                val orderPrice = orderBuilder.price * volume + serviceFeeCost
                if (orderPrice <= orderBuilder.stationOrderRange.money.min) continue
                list.add(OrderItem(
                    price = orderPrice,
                    volume = volume.toDouble(),
                    type = OrderType.Liters
                ))
            }

            list.add(OrderItem(
                price = orderBuilder.price * fullTankVolume + serviceFeeCost,
                volume = fullTankVolume,
                type = OrderType.FullTank
            ))
        }

        if (list.size > 1) {
            // The sort compares price only and is stable, so items with equal prices keep the
            // order they were added in.
            list.sortWith(OrderItemComparator())
        }

        orderItems = list
        // An empty list gives 0..-1, which is an empty range.
        indexRange.value = 0..orderItems.size.minus(1)
    }

    /**
     * Re-registers the sum and tank-size listeners before navigating. Whether router.callback is
     * set is passed to the screen.
     */
    fun openTankSizeChanger() {
        subscribeResults()
        router.navigate(TankSizeChangerScreen(
            FullTankSource.Order,
            orderBuilder.price,
            orderBuilder.stationOrderRange.litre,
            orderBuilder.stationUserOrder,
            router.callback != null,
            orderBuilder.currencySymbol
        ))
    }

    /**
     * When the notification dialog returns its result, showFuelNotification runs again. The shown
     * flag is then true, so that call goes on to toPayment.
     */
    private fun subscribeFuelNotification() {
        fuelNotificationListener?.dispose()
        fuelNotificationListener = TankerSdk.paymentSessionFactory.setResultListener(RESULT_KEY_FUEL_NOTIFICATION) {
            showFuelNotification()
        }
    }

    /**
     * A dialog is shown only when the selected fuel names a notification, the station has a dialog
     * under that name, and the flag is not yet set. In every other case payment starts at once.
     */
    fun showFuelNotification() {
        var isNotificationNotShown = true

        orderBuilder.selectedFuelPrice?.fuel?.notification?.let { notificationName ->
            orderBuilder.stationInfo?.dialogs?.get(notificationName)?.let {
                val wasShown = savedState.get(KEY_NOTIFICATION_WAS_SHOWN) as? Boolean == true
                val dialogData = if (wasShown) null else it
                if (dialogData != null) {
                    savedState.set(KEY_NOTIFICATION_WAS_SHOWN, true)
                    subscribeFuelNotification()
                    isNotificationNotShown = false
                    router.navigate(ConstructorDialogScreen(
                        dialogData,
                        RESULT_KEY_FUEL_NOTIFICATION,
                        Event.FuelNotification
                    ))
                }
            }
        }

        if (isNotificationNotShown) {
            toPayment()
        }
    }

    /**
     * Selects the last item priced at or below the sum. With prices 100, 200 and 300 and a sum of
     * 250, the first price above 250 is at index 2, so index 1 is selected. When no price is above
     * the sum, or the sum is below the first price, the index ends up below 0 and the half tank is
     * selected.
     */
    fun selectByMoney(sum: Double) {
        var index = orderItems.indexOfFirst { it.price > sum }

        index -= 1

        if (index > -1) {
            selectedIndex = index

            scrollEvents.value = ScrollEvent.Instant(selectedIndex)

            orderBuilder.orderType = OrderType.Money
            orderBuilder.orderVolume = sum

            // The stored item carries the exact sum, and its volume ignores the service fee.
            selectedItem.value = OrderItem(sum, sum / orderBuilder.price, OrderType.Money)
        } else {
            selectHalfTank()
        }

        updateLimits()
    }

    /**
     * With no selection the price counts as 0.0. Example: balance 500, split 1000, price 700. The
     * available marker is shown because 500 ≤ 700, no split marker appears because 700 < 1000, and
     * the message gets the available color.
     */
    private fun updateLimits() {
        limitMarkers.clear()
        val price = selectedItem.value?.price ?: 0.0
        // The available-balance marker needs a positive balance and either no positive split limit
        // or a balance no greater than the selected price.
        val availableLimit = orderBuilder.balanceLimit?.takeIf {
            it.balance > 0 && (orderBuilder.splitLimit?.takeIf { splitLimit ->
                splitLimit.balance > 0
            } == null || it.balance <= price)
        }?.let { limit ->
            val markerIndex = orderItems.indexOfFirst { orderItem ->
                when (orderBuilder.limitKind) {
                    OrderLimit.Kind.Litre -> orderItem.volume >= limit.balance
                    else -> orderItem.price >= limit.balance
                }
            }.takeIf { it > -1 } ?: orderItems.lastIndex
            val sum = limit.balance.formatSum(orderBuilder.limitSymbol)
            AvailableBalance(markerIndex, sum) to LimitSettings(markerIndex, R.color.tanker_split_balance_available)
        }
        val forDialog = if (availableLimit == null) {
            availableBalance.value = null
            null
        } else {
            availableBalance.value = availableLimit.first
            availableLimit.second
        }
        forDialog?.let { limitMarkers.add(it) }
        // The exceeded marker appears only when the selected price reaches a positive split
        // balance. It sits on the first item priced at or above it.
        orderBuilder.splitLimit?.takeIf {
            it.balance > 0 && price >= it.balance
        }?.let {
            orderItems.indexOfFirst { orderItem ->
                orderItem.price >= it.balance
            }.takeIf { it > -1 } ?: orderItems.lastIndex
        }?.let {
            LimitSettings(it, R.color.tanker_split_balance_exceeded)
        }?.also { limitMarkers.add(it) }
        // A message appears only when both balances are positive. It gets the exceeded color above
        // the split, the available color between the balance and the split, and otherwise the
        // default.
        balanceInfo.value = orderBuilder.splitLimit?.balance?.takeIf { it > 0.0 }?.let { splitBalance ->
            orderBuilder.balanceLimit?.balance?.takeIf { it > 0.0 }?.let { balance ->
                val message = resourceProvider.getString(
                    R.string.tanker_split_balance_message, splitBalance.formatSum(orderBuilder.currencySymbol)
                )
                when {
                    price > splitBalance -> BalanceInfoSettings(R.color.tanker_split_balance_exceeded, message)
                    balance <= price && price <= splitBalance -> BalanceInfoSettings(R.color.tanker_split_balance_available, message)
                    else -> defaultBalanceSettings
                }
            }
        } ?: defaultBalanceSettings
        limitSettings.value = limitMarkers
    }

    /**
     * At a car wash, non-money items are recorded as money by their price. FullTank is recorded as
     * Liters with its volume. An out-of-range index changes nothing, but the limits are still
     * recomputed.
     */
    fun selectItem(index: Int) {
        orderItems.getOrNull(index)?.let { item ->
            when {
                item.type != OrderType.Money && orderBuilder.stationType == ObjectType.CarWash.rawValue -> {
                    orderBuilder.orderType = OrderType.Money
                    orderBuilder.orderVolume = item.price
                }
                item.type == OrderType.Liters || item.type == OrderType.FullTank -> {
                    orderBuilder.orderType = OrderType.Liters
                    orderBuilder.orderVolume = item.volume
                }
                item.type == OrderType.Money -> {
                    orderBuilder.orderType = OrderType.Money
                    orderBuilder.orderVolume = item.price
                }
            }

            selectedItem.value = item
        }

        updateLimits()
    }

    /**
     * Does nothing with fewer than two items. Otherwise the index is clamped, so 50 becomes 40 for
     * 41 items.
     */
    fun selectIndex(index: Int) {
        if (orderItems.size > 1) {
            val nextSelectedIndex = max(0, min(index, orderItems.size - 1))
            selectedIndex = nextSelectedIndex
            scrollEvents.value = ScrollEvent.Animated(nextSelectedIndex)
            selectItem(nextSelectedIndex)
        }
    }

    /**
     * Read again on each use; 0.0 when the station has no service fee.
     */
    private val serviceFeeCost: Double
        get() = orderBuilder.stationInfo?.serviceFee?.costValue ?: 0.0

    /**
     * Half of the stored tank size must equal a Liters item's volume exactly. A 45 L tank gives
     * 22.5, which matches no item, so the middle index size/2 is used.
     */
    fun selectHalfTank() {
        val halfTankVolume =
            settingsStorage.getFullTankSize(orderBuilder.fullTank) / 2
        val halfTankIndex = orderItems.withIndex().firstOrNull { item ->
            item.value.type == OrderType.Liters &&
                    item.value.volume == halfTankVolume
        }?.index ?: -1

        selectIndex(
            if (halfTankIndex > -1) halfTankIndex
            else orderItems.size / 2
        )
    }

    /**
     * A sum result is cast to Double before it is selected. A tank-size change rebuilds the list
     * and reselects the half tank.
     */
    fun subscribeResults() {
        sumInputListener?.dispose()
        tankVolumeListener?.dispose()

        TankerSdk.paymentSessionFactory.also {
            sumInputListener =
                it.setResultListener(RESULT_KEY_SUM_INPUT) { sum -> selectByMoney(sum as Double) }
            tankVolumeListener =
                it.setResultListener(RESULT_TANK_VOLUME_CHANGED) {
                    buildOrderItems()
                    selectHalfTank()
                }
        }
    }

    private fun toPayment() {
        val account = AuthProviderImpl.account
        if (account != null) {
            // The chosen amount goes on as the order's offer (a checkout replaces it with the server's; a MasterPass purchase pays its sum).
            selectedItem.value?.let { orderBuilder.offer = Offer(orderType = orderBuilder.orderType ?: OrderType.Money, orderVolume = orderBuilder.orderVolume, sum = it.price, litre = it.volume, fuel = orderBuilder.selectedFuelPrice?.fuel) }
            router.openPayment(orderBuilder, account, tankerSdk.environment)
        } else {
            // After a successful login the whole check runs again, so the notification dialog can
            // still appear. A failed login does nothing.
            viewModelScope.launch {
                if (AuthProviderImpl.requestAuth().isSuccess) {
                    showFuelNotification()
                }
            }
        }
    }

    /**
     * selectIndex emits Animated, while selectByMoney and onStarted emit Instant.
     */
    sealed class ScrollEvent(val index: Int) {
        class Animated(index: Int) : ScrollEvent(index)
        class Instant(index: Int) : ScrollEvent(index)
    }

    sealed class StepOperation {
        object Plus : StepOperation()
        object Minus : StepOperation()
    }

    /**
     * Compares price only, so money and litre items interleave by cost.
     */
    private class OrderItemComparator : Comparator<OrderItem> {
        override fun compare(o1: OrderItem, o2: OrderItem): Int = o1.price.compareTo(o2.price)
    }

    /**
     * indexInOrderRange is an index into orderItems, and can be -1 when the list is empty.
     */
    data class AvailableBalance(val indexInOrderRange: Int, val sumFormatted: String)

    data class LimitSettings(val indexInOrderRange: Int, @ColorRes val color: Int)

    data class BalanceInfoSettings(@ColorRes val textColor: Int, val message: String)

}
