/*
 * Drives a screen where the user picks a fuel column or a car wash box for the order held in
 * OrderBuilder. On creation it publishes the current column, insurance, refueller flag,
 * sound-button state and the list of selectable items. Barcode-payment stations get no list and
 * select column 1 at once. selectColumn stores the column and may first open a notification
 * dialog, whose result comes back through a listener. proceedWithColumn then routes to the next
 * step by station type. onCreated subscribes that listener and onDestroyed disposes it.
 */
package ru.elranor.android.sdk.navigator.view.views.columnselector

import ru.elranor.android.sdk.navigator.analytics.Analytics
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import items.ColumnItem
import com.github.terrakok.cicerone.Forward as OpenScreen
import commands.PostPayPolling
import commands.ProceedToOrder
import commands.SelfServiceCarWash
import recycler.ListItem
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowRouter as Router
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.models.data.CarWash
import ru.elranor.android.sdk.navigator.models.data.Insurance
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.navigation.ConstructorDialogScreen
import ru.elranor.android.sdk.navigator.view.widgets.SoundControlButton
import ru.elranor.voicehints.VoiceHintManager
import ru.elranor.voicehints.VoicedViewModel
import ru.yandex.mobile.gasstations.R
import savedstate.SavedState as SavedStateStore

internal class ColumnSelectorViewModel(
    val orderBuilder: OrderBuilder,
    val router: Router,
    private val resources: ContextProvider,
    private val savedState: SavedStateStore,
    val settingsStorage: SettingsPreferenceStorage,
    override val voiceHintsManager: VoiceHintManager,
) : VoicedViewModel() {

    val insurance = MutableLiveData<Insurance>()
    val hasRefueller = MutableLiveData<Boolean?>()

    val columnItems = MutableLiveData<List<ListItem>?>()
    val selectedColumn = MutableLiveData<Int>()
    val soundControlState = MutableLiveData<SoundControlButton.State>()
    /**
     * Handle for the "RESULT_NOTIFICATION_AGREE" listener. It is replaced on each subscribe and
     * disposed in onDestroyed.
     */
    private var resultSubscription: ResultListenerHandler? = null

    init {
        selectedColumn.setValue(orderBuilder.column)
        insurance.setValue(orderBuilder.insurance)
        hasRefueller.setValue(orderBuilder.stationInfo?.hasRefueller)

        // Hidden when the order has hints disabled. Otherwise the state is Disable if the stored
        // sound setting is on, else Enable.
        soundControlState.setValue(
            when {
                !orderBuilder.hintsEnabled -> SoundControlButton.State.Hidden
                settingsStorage.isHintsSoundOn() -> SoundControlButton.State.Disable
                else -> SoundControlButton.State.Enable
            }
        )

        // With no station info the type is null and the else branch runs, where the column list
        // also becomes null.
        when (orderBuilder.stationInfo?.station?.objectType) {
            // The selection runs during construction, so it logs the analytics event and may open
            // the notification dialog or route onward before the screen shows a list.
            ObjectType.BarcodePayment.rawValue -> selectColumn(1)
            ObjectType.CarWash.rawValue -> {
                // Boxes are numbered from 1 by position and keep their own number as the name. For
                // example, boxes "A" and "B" give items 1/"A" and 2/"B". Null boxes leave
                // columnItems unset and play no hint.
                orderBuilder.carWash?.boxes?.let { boxes ->
                    columnItems.setValue(boxes.mapIndexed { index, box ->
                        ColumnItem(number = index + 1, name = box.number)
                    })
                    if (settingsStorage.isHintsSoundOn()) startHint()
                }
            }
            else -> {
                // Map entries are sorted by column key, so keys 3 and 1 become items 1 then 3.
                columnItems.setValue(
                    orderBuilder.stationInfo?.station?.columns
                        ?.toList()
                        ?.sortedBy { it.first }
                        ?.map { (key, value) ->
                            ColumnItem(
                                number = key,
                                pumps = value.pumps
                            )
                        }
                )
                if (settingsStorage.isHintsSoundOn()) startHint()
            }
        }
    }

    fun proceedWithColumn(column: Int) {
        // Stops a playing hint and switches the button to Restart before leaving the screen.
        if (orderBuilder.hintsEnabled && settingsStorage.isHintsSoundOn()) {
            voiceHintsManager.stop()
            soundControlState.setValue(SoundControlButton.State.Restart)
        }
        val stationInfo = orderBuilder.stationInfo
        // Self-service car wash fills the order and opens SelfServiceCarWash, and any other car
        // wash goes to ProceedToOrder(true). Post-pay polling stations get PostPayPolling, told
        // whether the router has a callback. All others get ProceedToOrder, with false only for
        // barcode payment.
        if (orderBuilder.stationType == ObjectType.CarWash.rawValue) {
            if (orderBuilder.carWash?.type == CarWash.Type.SelfService) {
                orderBuilder.productId = "carwash"
                // A missing step cost gives a price of 0.0.
                orderBuilder.price = orderBuilder.carWash?.stepCost ?: 0.0
                orderBuilder.column = orderBuilder.column
                // The 1-based column picks the box at column - 1, so column 2 names boxes[1]. With
                // no such box, the column number itself is used.
                orderBuilder.productName = resources.getString(
                    R.string.tanker_box,
                    orderBuilder.carWash?.boxes?.getOrNull(column - 1)?.number ?: column
                )
                router.execute(SelfServiceCarWash())
            } else {
                router.execute(ProceedToOrder(true))
            }
        } else {
            if (stationInfo?.postPayPolling == true) {
                router.execute(PostPayPolling(router.callback != null))
            } else {
                router.execute(
                    ProceedToOrder(orderBuilder.stationType != ObjectType.BarcodePayment.rawValue)
                )
            }
        }
    }

    fun selectColumn(column: Int) {
        Analytics.logEvent(
            Constants.Event.SelectColumn,
            LinkedHashMap(),
            orderBuilder
        )
        // The column is stored before any dialog so the result listener can read it back.
        orderBuilder.column = column
        // The column notification is shown only until it has been agreed to once
        val stationInfo = orderBuilder
            .takeIf { it.stationInfo != null }
            ?.stationInfo
            ?.takeIf { (savedState.get("KEY_AGREED_NOTIFICATION") as? Boolean) != true }

        // Looks up the column's notification key in the dialogs map. A null at any step means no
        // dialog, and the flow proceeds directly.
        val notificationData = stationInfo?.dialogs?.let { dialogs ->
            stationInfo.station?.columns?.get(column)?.notification?.let(dialogs::get)
        }

        if (notificationData != null) {
            // The flag is set when the dialog opens, not when it returns, so later selections skip
            // the dialog whatever its outcome.
            savedState.put("KEY_AGREED_NOTIFICATION", true)
            // Subscribes before opening the screen so the result has a listener waiting.
            subscribeNotificationResult()
            router.execute(
                OpenScreen(
                    ConstructorDialogScreen(
                        notificationData,
                        "RESULT_NOTIFICATION_AGREE",
                        Constants.Event.FirstServiceFee
                    )
                )
            )
        } else {
            proceedWithColumn(column)
        }
    }

    fun startHint() {
        // When the "column_select" hint completes, the button shows Disable; when it fails, the
        // button shows Restart.
        voiceHintsManager.play(
            "column_select",
            onComplete = { soundControlState.setValue(SoundControlButton.State.Disable) },
            onFail = { soundControlState.setValue(SoundControlButton.State.Restart) }
        )
    }

    fun subscribeNotificationResult() {
        // Dropping the previous listener first keeps only one active, since both onCreated and
        // each dialog opening subscribe.
        resultSubscription?.dispose()
        resultSubscription =
            TankerSdk.paymentSessionFactory.setResultListener("RESULT_NOTIFICATION_AGREE") {
                // Continues with the chosen column once the notification dialog returns
                orderBuilder.column?.let { column -> proceedWithColumn(column) }
            }
    }

    override fun onCreated() {
        subscribeNotificationResult()
    }

    override fun onDestroyed() {
        resultSubscription?.dispose()
    }
}
