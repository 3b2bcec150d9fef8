/*
 * Drives a tips screen: it seeds LiveData for the payment, amount, sent status and recipient rows
 * from the screen arguments and SavedState, then reacts to user actions and to results that other
 * screens return. The selected amount, recipient, chosen payment and sent flag live in SavedState
 * under string keys, so the getters read from there rather than from fields. Paying starts in
 * handlePayment: Google Pay opens a PaymentScreen whose token comes back on PaymentFlow.results,
 * collected in onCreated and bound into a payment id, while other methods send at once or open
 * method selection. subscribeToResults has to run before navigating away so results reach this
 * model, and onDestroyed disposes those listeners.
 */
package ru.elranor.android.sdk.navigator.view.views.tips

import androidx.lifecycle.viewModelScope
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import commands.PaymentScreen
import screens.ApiResponse as Pull
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import navigation.GooglePayToken
import navigation.PaymentFlow
import sorting.TipsComparator
import util.buildTipsItems
import savedstate.SavedState
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsStorage as TipsProvider
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.domain.payment.PaymentKitGoogleBinder
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.models.data.Tips
import ru.elranor.android.sdk.navigator.models.request.TipsRequest
import ru.elranor.android.sdk.navigator.view.navigation.TipsRecipientScreen
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.android.sdk.navigator.view.views.refuelcompleted.RefuelCompletedInteractor
import ru.elranor.android.sdk.navigator.view.views.wallet.PaymentSdkScreenAction
import ru.elranor.viewmodel.ViewScreenViewModel
import ru.yandex.mobile.gasstations.R
import providers.ContextProvider
import ru.elranor.navigation.Router
import items.AddRefuellerItem as AddRecipientItem
import items.CheckableTipItem
import listitems.TipsRecipientSuggestItem as ContactItem
import items.SelectedRefuellerItem as RecipientItem
import recycler.ListItem

internal class TipsViewModel(
    val savedState: SavedState,
    val router: Router,
    val arguments: TipsScreenArguments,
    val googleBinder: PaymentKitGoogleBinder,
    val resourceProvider: ContextProvider,
    val tipsProvider: TipsProvider
) : ViewScreenViewModel() {

    /**
     * Shared result stream that onCreated collects for Google Pay tokens.
     */
    private val eventHub = PaymentFlow.results
    private val sdk = TankerSdk
    private val interactor = RefuelCompletedInteractor()

    /**
     * Listener handles; subscribeToResults disposes and replaces all three together, so this model
     * keeps at most one listener per result key.
     */
    private var resultTipsSubscription: ResultListenerHandler? = null
    private var recipientSubscription: ResultListenerHandler? = null
    private var cardSubscription: ResultListenerHandler? = null

    /**
     * Tip presets from the response, kept sorted by TipsComparator; updateTipsItems builds the
     * list rows from it.
     */
    private val items = arrayListOf<Tips>()
    private val defaultItems = arrayListOf<Tips>()
    /**
     * Suggested refuellers from settings, shown after the add row when no recipient is chosen
     * outside cup mode.
     */
    val contactItems = arrayListOf<ContactItem>()

    val paymentData = MutableLiveData<Payment?>()
    val errorEvent = MutableLiveData<Unit>()
    val paymentChangeDisabled = MutableLiveData<Boolean?>()
    val tipsSelected = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val tipsSent = MutableLiveData<Boolean>()
    val recipientItems = MutableLiveData<List<ListItem>>()
    val tipsListItems = MutableLiveData<List<CheckableTipItem>?>()

    init {
        setPayment(getPayment())
        // This flag also decides, after a failed token bind, whether to fall back to the stored
        // payment id instead of signalling an error.
        paymentChangeDisabled.setValue(getTipsResponse().disableChangePayment)
        // With nothing saved, getSelectedTips gives 0.0, so the flag starts false.
        tipsSelected.setValue(getSelectedTips() > .0)
        loading.setValue(false)
        tipsSent.setValue(isTipsSent())
        getTipsSettings().refullers?.takeIf { it.isNotEmpty() }?.let { refullers ->
            contactItems.addAll(refullers.map { ContactItem(it) })
        }

        getTipsResponse().items?.takeIf { it.isNotEmpty() }?.let {
            items.addAll(it)
            items.addAll(defaultItems)
            // sortedWith returns a new list, so its contents are copied back into the same list
            // instance; a single preset needs no sort.
            if (items.size > 1) {
                items.sortedWith(TipsComparator()).also { sortedItems ->
                    items.clear()
                    items.addAll(sortedItems)
                }
            }
        }
        // May write the provider's default amount into SavedState when no amount is selected yet.
        updateTipsItems()

        with(getTipsSettings()) {
            // A null cupMode counts as false. In cup mode the first settings refueller becomes a
            // fixed recipient; with none, a fixed placeholder row is shown instead.
            if (cupMode == true) {
                refullers?.firstOrNull()?.let {
                    setTipsRecipient(it)
                    val title = it.fullName ?: it.phone
                    val stub = resourceProvider.getString(R.string.tanker_your_refueller)
                    recipientItems.setValue(
                        listOf(
                            RecipientItem(
                                title = title,
                                subtitle = stub,
                                avatarUrl = it.avatarUrl,
                                isFixed = true
                            )
                        )
                    )
                } ?: let {
                    // Stores null under the recipient key, so sendTipsWithPayment does nothing
                    // until a recipient is set.
                    setTipsRecipient(null)
                    recipientItems.setValue(
                        listOf(
                            RecipientItem(
                                title = resourceProvider.getString(R.string.tanker_leave_tips_to_refueller),
                                subtitle = resourceProvider.getString(R.string.tanker_graduate_his_work),
                                avatarUrl = null,
                                isFixed = true
                            )
                        )
                    )
                }
            } else {
                // Outside cup mode a recipient already in SavedState shows as a changeable row.
                getTipsRecipient()?.let {
                    recipientItems.setValue(
                        listOf(
                            RecipientItem(
                                title = it.fullName ?: it.phone,
                                subtitle = resourceProvider.getString(R.string.tanker_your_refueller),
                                avatarUrl = it.avatarUrl,
                                isFixed = false
                            )
                        )
                    )
                } ?: let {
                    // With two refuellers in settings this gives three rows: the add item followed
                    // by two contact items.
                    recipientItems.setValue(listOf(AddRecipientItem()) + contactItems)
                }
            }
        }
    }

    override fun onCreated() {
        subscribeToResults()
        viewModelScope.launch {
            // Each event is a Result; a success carries the token, and a failed cast or missing
            // paymentSdk inside runCatching ends up in onFailure.
            eventHub.events
                .onEach { response ->
                    response.onSuccess { token ->
                        viewModelScope.launch {
                            // Runs in its own coroutine so collecting later events goes on while
                            // the bind is in progress.
                            runCatching {
                                loading.setValue(true)
                                googleBinder.bindToken(
                                    (token as GooglePayToken).token,
                                    arguments.orderId,
                                    arguments.tips.paymentSdk!!
                                )
                            }.onSuccess { paymentId ->
                                sendTipsWithPayment(paymentId)
                            }.onFailure { throwable ->
                                if (throwable is CancellationException) return@launch
                                // Cancellation returns early; any other failure clears loading and
                                // either pays with the stored payment id or signals an error.
                                loading.setValue(false)
                                if (paymentChangeDisabled.value == true) {
                                    sendTipsWithPayment(getPayment()?.id)
                                } else {
                                    errorEvent.setValue(Unit)
                                }
                            }
                        }
                    }
                    response.onFailure {
                        // A failed Result only signals an error; loading is left unchanged.
                        errorEvent.setValue(Unit)
                    }
                }
                .onCompletion {

                }
                .catch {

                }.collect()

        }
    }

    override fun onDestroyed() {
        resultTipsSubscription?.dispose()
        recipientSubscription?.dispose()
        cardSubscription?.dispose()
        super.onDestroyed()
    }

    // Google Pay goes through the payment screen; other methods pay with the saved method id
    // or open the method selection.
    fun handlePayment(model: TipsViewModel, recipient: Refueller.Contact?) {
        // The recipient is saved first so a later sendTipsWithPayment, after card selection or
        // token binding, finds it.
        model.setTipsRecipient(recipient)
        model.getPayment()?.let {
            when {
                it.isGooglePay() -> {
                    val orderGooglePayToken = model.arguments.tips.paymentSdk?.googlePay
                    // Set only when navigation happened, which needs a valid order token, Google
                    // Pay reporting ready and a signed-in account.
                    var isSubscribed = false
                    if (orderGooglePayToken?.isValid() == true
                        && model.sdk.getSdkComponent().googlePay.get()?.isReady == true
                    ) {
                        AuthProviderImpl.account?.run {
                            PaymentScreen(
                                paymentScreenParams = PaymentScreenParams.GooglePay(
                                    model.getSelectedTips(),
                                    orderGooglePayToken
                                ),
                                account = this,
                                environment = model.sdk.externalEnvironmentData
                            ).apply {
                                model.router.navigateTo(this)
                                isSubscribed = true
                            }
                        }
                    }

                    // Without navigation this follows the same rule as a failed bind.
                    if (!isSubscribed) {
                        if (model.getTipsResponse().disableChangePayment == true) {
                            model.sendTipsWithPayment(model.getPayment()?.id)
                        } else {
                            model.errorEvent.setValue(Unit)
                        }
                    }
                }
                else -> {
                    // A null or blank id opens method selection; the chosen card then arrives
                    // through SELECT_CARD_RESULT and is sent from there.
                    it.id?.takeIf { id -> id.isNotBlank() }?.let { paymentId ->
                        model.sendTips(recipient, paymentId)
                    } ?: model.openPaymentMethodSelection()
                }
            }
        } ?: model.openPaymentMethodSelection()
    }

    /**
     * Does nothing without a recipient or with a null or blank id, e.g. an empty string.
     */
    private fun sendTipsWithPayment(payment: String?) {
        getTipsRecipient()?.let { recipient ->
            if (payment.isNullOrBlank()) return@let
            sendTips(recipient, payment)
        }
    }

    fun openPaymentMethodSelection() {
        // With no account nothing happens; otherwise it resubscribes first so the card result is
        // heard.
        AuthProviderImpl.account?.let {
            subscribeToResults()
            router.navigateTo(Pull(it, PaymentSdkScreenAction.SelectMethod(false)))
        }
    }

    /**
     * The amount is read from SavedState when the request is built, not when the payment began.
     */
    private fun sendTips(recipient: Refueller.Contact?, paymentId: String) {
        viewModelScope.launch {
            runCatching {
                loading.setValue(true)
                interactor.sendTips(
                    TipsRequest(
                        orderId = arguments.orderId,
                        amount = getSelectedTips(),
                        tipsRecipient = recipient,
                        paymentToken = paymentId,
                        source = arguments.source
                    )
                )
            }.onSuccess {
                // The flag is persisted first so isTipsSent reads true when the LiveData is
                // updated.
                savedState.put("KEY_TIPS_SENT", true)
                tipsSent.setValue(isTipsSent())
            }.onFailure { t ->
                if (t !is CancellationException) {
                    // Cancellation is not shown to the user as an error.
                    errorEvent.setValue(Unit)
                }
            }
            // Reached after success and after any failure that runCatching caught.
            loading.setValue(false)
        }
    }

    /**
     * Does not rebuild the list; callers that need fresh rows call updateTipsItems afterwards.
     */
    fun setSelectedTips(double: Double) {
        savedState.put("KEY_SELECTED_TIPS", double)
        tipsSelected.setValue(double > .0)
    }

    /**
     * With no amount selected the provider's default becomes the selection, e.g. saved 0.0 and
     * default 100 store 100.0 and set tipsSelected to true.
     */
    fun updateTipsItems() {
        val selectedTips = getSelectedTips().run {
            if (this > .0) this
            else {
                tipsProvider.getTipsAmount().also { setSelectedTips(it.toDouble()) }.toDouble()
            }
        }
        // Presets with a null value are dropped; with no presets the result is null.
        val newItems = items
            .takeIf { !it.isNullOrEmpty() }
            ?.filter { it.value != null }
            ?.let { notNullItems ->
                buildTipsItems(
                    items = notNullItems,
                    resourceProvider = resourceProvider,
                    custom = getTipsResponse().custom == true,
                    selectedTips = selectedTips
                )
            }
        // A null value means there are no preset rows to show.
        tipsListItems.setValue(newItems)
    }

    fun subscribeToResults() {
        // Disposing first keeps repeated calls from onCreated, openRecipientScreen and
        // openPaymentMethodSelection from stacking listeners.
        resultTipsSubscription?.dispose()
        recipientSubscription?.dispose()
        cardSubscription?.dispose()
        sdk.paymentSessionFactory.let {
            // Results of an unexpected type fail the safe cast and are ignored.
            resultTipsSubscription = it.setResultListener("KEY_RESULT_TIPS_ENTERED") { result ->
                (result as? Double)?.let { tips ->
                    setSelectedTips(tips)
                    updateTipsItems()
                }
            }
            // A returned recipient starts payment with that contact straight away.
            recipientSubscription = it.setResultListener("RESULT_RECIPIENT_SET") { result ->
                (result as? Refueller.Contact)?.let { recipient ->
                    handlePayment(this, recipient)
                }
            }
            cardSubscription = it.setResultListener("SELECT_CARD_RESULT") { result ->
                (result as? Payment)?.let { payment ->
                    savedState.put("KEY_PAYMENT", payment)
                    setPayment(payment)
                    sendTipsWithPayment(payment.id)
                }
            }
        }
    }

    fun openRecipientScreen() {
        // Subscribes before navigating so the recipient result is received.
        subscribeToResults()
        router.navigateTo(TipsRecipientScreen(arguments.stationId))
    }


    private fun setPayment(payment: Payment?) {
        paymentData.setValue(payment)
    }

    fun setTipsRecipient(recipient: Refueller.Contact?) {
        savedState.put("KEY_TIPS_RECIPIENT", recipient)
    }

    /**
     * Null when nothing or a value of another type is stored.
     */
    fun getTipsRecipient() = savedState.get("KEY_TIPS_RECIPIENT") as? Refueller.Contact

    fun getSelectedTips() = savedState.get("KEY_SELECTED_TIPS") as? Double ?: .0

    /**
     * A payment chosen on this screen wins over the one in the response.
     */
    private fun getPayment() = savedState.get("KEY_PAYMENT") as? Payment ?: getTipsResponse().payment

    fun getTipsSettings() = arguments.tips.tipsSettings

    private fun getTipsResponse() = arguments.tips

    /**
     * False until a send has succeeded.
     */
    private fun isTipsSent() = savedState.get("KEY_TIPS_SENT") as? Boolean ?: false

}
