/*
 * Builds and keeps current the payment-method list of the wallet screen, and applies the user's
 * choices. Loading goes through loadWallet: it reuses the response stored in savedState unless
 * forced, otherwise fetches a new one from walletService, adds the Yandex bank balance, turns the
 * result into list rows with buildItems and publishes it through LiveData. The saved response, the
 * selected payment, the bank balance and a deep-link flag all live in savedState under string
 * keys, and every method reads and writes them there. Router and payment-session result listeners,
 * and bank state changes, trigger reloads. Clicks update this shared state and then rebuild the
 * list from the saved response without a new request.
 */
package ru.elranor.android.sdk.navigator.view.views.wallet

import actions.ActionService
import ru.elranor.android.sdk.navigator.analytics.Analytics as AnalyticsTracker
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import listitems.WalletActionItem as ActionButtonItem
import items.SeparatorItem as DividerItem
import listitems.ErrorBannerItem
import listitems.PlusItem
import listitems.ErrorState
import items.HelpNearbyItem
import listitems.LoadingState
import items.WalletPaymentItem as PaymentItem
import items.WalletTipsItem as TipsItem
import items.YaBankItem as YandexBankItem
import ru.elranor.navigation.Router
import params.ScreenParams
import providers.ContextProvider
import recycler.ListItem
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.api.TankerHomeDataProviderImpl
import ru.elranor.android.sdk.navigator.api.YandexBankMoneyInternal
import ru.elranor.android.sdk.navigator.api.YandexBankState
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.PaymentsResponse
import ru.elranor.android.sdk.navigator.services.wallet.WalletService
import ru.elranor.android.sdk.navigator.view.navigation.CharityScreen
import ru.elranor.viewmodel.ViewScreenViewModel
import screens.ViewState as CardStateInteractor
import tips.TipsStorage

/**
 * savedState is a keyed store indexed with the KEY_ strings. It is the only place the response,
 * the selection, the bank money and the deep-link flag are held between loads.
 */
internal class WalletViewModel(
    private val arguments: WalletScreenArguments?,
    private val savedState: CardStateInteractor,
    val router: Router?,
    val walletService: WalletService,
    private val tipsStorage: TipsStorage,
    val actionService: ActionService,
    private val screenParams: ScreenParams,
    private val orderBuilder: OrderBuilder? = null,
    private val errorMapper: ContextProvider?
) : ViewScreenViewModel() {

    /**
     * Only the latest load may run: loadWallet cancels the previous job before it starts a new
     * one, and onDestroyed cancels it too.
     */
    private var loadJob: Job? = null
    /**
     * The listener handles are kept so each one can be disposed before it is registered again and
     * when the view model is destroyed.
     */
    private var sumSelectedResult: ResultListenerHandler? = null
    private var webScreenResult: ResultListenerHandler? = null
    private var helpNearbyResult: ResultListenerHandler? = null
    private var bindCardResult: ResultListenerHandler? = null
    private var bindSbpResult: ResultListenerHandler? = null

    private val tankerSdk = TankerSdk
    /**
     * Told about every successful payment selection in onPaymentClick.
     */
    private val homeDataProvider: TankerHomeDataProviderImpl =
        tankerSdk.getSdkComponent().homeDataProvider

    /**
     * Ids of payments deleted during this view model's life. mapPaymentItems drops them from every
     * rebuild, and nothing here clears the set, so a forced reload still hides them.
     */
    private val hiddenPaymentIds = mutableSetOf<String>()

    val isLoading = MutableLiveData<Boolean>()
    /**
     * The Boolean is true when the selection comes from a load and false when it comes from a user
     * click.
     */
    val paymentSelection = MutableLiveData<Pair<Payment, Boolean>>()
    val items: MutableLiveData<List<ListItem>> = MutableLiveData<List<ListItem>>().apply {
        // Placeholder rows are visible before the first load finishes.
        value = createPlaceholders()
    }
    val paymentInProgress = MutableLiveData<Boolean>()

    /**
     * Listeners are registered first. The load is not forced, so a response already saved in
     * savedState is shown without a request.
     */
    init {
        subscribeToResults()
        AnalyticsTracker.track(Constants.Event.SelectPayment, mutableMapOf(), orderBuilder)
        loadWallet(false)
    }

    /**
     * When a bank delegate exists, each Normal state that carries a balance is stored and triggers
     * a non-forced reload. That reload picks up the stored balance, because loadWallet prefers the
     * saved value over asking the delegate.
     */
    override fun onCreated() {
        tankerSdk.yandexBankDelegate?.let { viewState ->
            viewModelScope.launch {
                runCatching {
                    viewState.observeStateChanges()
                        .collect { state ->
                            if (state is YandexBankState.Normal) {
                                val balance = state.balance
                                if (balance == null) {
                                    // Skips only this state; collection goes on with the next one.
                                    return@collect
                                }
                                saveYandexBankMoney(balance)
                                loadWallet(false)
                            }
                        }
                }
            }
        }
    }

    override fun onDestroyed() {
        loadJob?.cancel()
        sumSelectedResult?.dispose()
        webScreenResult?.dispose()
        helpNearbyResult?.dispose()
        bindCardResult?.dispose()
        bindSbpResult?.dispose()
        super.onDestroyed()
    }

    /**
     * Three loading rows, with an error banner put at index 0 when showError is set, which makes
     * four rows.
     */
    private fun createPlaceholders(): MutableList<ListItem> {
        return mutableListOf<ListItem>().apply {
            add(LoadingState())
            add(LoadingState())
            add(LoadingState())
        }.also { list ->
            if (screenParams.showError) {
                list.add(0, ErrorBannerItem())
            }
        }
    }

    /**
     * With force false and a saved response, no request is made and the list is rebuilt from the
     * saved data. With force true, or with nothing saved, the saved response and selection are
     * cleared, placeholders are shown and the payment methods are fetched for the order's station
     * and kind.
     */
    fun loadWallet(force: Boolean) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            runCatching {
                // takeIf turns the saved response into null when force is true, which sends the
                // load down the fetch branch.
                var paymentResponse = getPaymentsResponse().takeIf { !force }

                if (paymentResponse == null) {
                    saveResponse(null)
                    savedState["KEY_SELECTED_PAYMENT"] = null
                    items.value = createPlaceholders()
                    paymentResponse = walletService.getPaymentMethods(
                        stationId = orderBuilder?.stationId,
                        orderKind = orderBuilder?.orderKind
                    )
                }

                // Bank money is looked up only when the response has a Yandex bank entry with a
                // non-blank cardId. The saved balance is preferred, then the delegate's
                // updateBalance. The result is null when neither exists.
                val bankMoney = paymentResponse.yandexBank
                    ?.takeIf { !it.cardId.isNullOrBlank() }
                    ?.let {
                        savedState["KEY_YA_BANK_MONEY"] as? YandexBankMoneyInternal
                            ?: tankerSdk.yandexBankDelegate?.updateBalance()
                    }

                paymentResponse to bankMoney
            }.onSuccess { (paymentResponse, bankMoney) ->
                saveResponse(paymentResponse)
                // On every successful load the selection is reset to the payment named by the
                // response.
                saveSelectedPayment(paymentResponse.payment)
                saveYandexBankMoney(bankMoney)
                items.value = buildItems(paymentResponse)

                // Falls back to the order builder's payment when neither the response nor
                // savedState holds one, and writes the result back to the builder.
                val payment = getSelectedPayment() ?: orderBuilder?.payment
                orderBuilder?.payment = payment
                payment?.let {
                    paymentSelection.value = it to true
                }

                // The flag is set before the arguments are checked. The deep link is therefore
                // acted on at most once, even when its conditions fail, and later reloads from
                // result listeners never reopen a screen.
                if (!isDeeplinkHandled()) {
                    savedState["KEY_DEEPLINK_HANDLED"] = true
                    when (arguments) {
                        is WalletScreenArguments.OpenYandexBank -> {
                            // The bank screen opens only for the id "ya_bank" and only when the
                            // response carries bank data.
                            if (arguments.id.isNotBlank() && arguments.id == "ya_bank" && paymentResponse.yandexBank != null) {
                                openYandexBankScreen()
                            }
                        }

                        is WalletScreenArguments.OpenCharity -> {
                            val landingUrl = paymentResponse.helpNearby?.landingUrl
                            if (!landingUrl.isNullOrBlank()) {
                                // Listeners are registered again before navigating, so the charity
                                // screen's result triggers a reload.
                                subscribeToResults()
                                router?.navigateTo(CharityScreen(landingUrl))
                            }
                        }

                        null -> {}
                    }
                }
            }.onFailure { err ->
                if (err !is CancellationException) {
                    items.value = listOf(ErrorState())
                }
            }
            // Runs after success and after failure alike, because runCatching also captures
            // cancellation.
            isLoading.value = false
        }
    }

    fun trackYandexBankEvent(event: String) {
        val session: TankerSdkAccount? = AuthProviderImpl.account
        // The uid is sent as "Uuid" only when an account with a uid exists; otherwise the event
        // carries an empty map.
        val params = session?.uid?.let { uid -> mapOf("Uuid" to uid) } ?: emptyMap()
        AnalyticsTracker.reportEvent(Constants.Event.YandexBank, mapOf(event to params))
    }

    /**
     * Sections come in a fixed order: error banner, tips, help nearby, plus, SBP, bank card offer,
     * favorites, credits, corporations, actions. A divider comes before every section except the
     * banner and plus. Payment rows leave out hidden ids and mark the saved selection.
     */
    private fun buildItems(response: PaymentsResponse): List<ListItem> {
        return mutableListOf<ListItem>().apply {
            if (screenParams.showError) {
                add(ErrorBannerItem())
            }

            // Tips appear only when they have items, and use the sum read from tipsStorage.
            val tips = response.tips?.takeIf { !it.items.isNullOrEmpty() }
            if (tips != null) {
                add(DividerItem())
                add(TipsItem(tips, tipsStorage.readSum()))
            }

            // A null isAvailable counts as unavailable.
            val helpNearby = response.helpNearby?.takeIf { it.isAvailable == true }
            if (helpNearby != null) {
                add(DividerItem())
                add(HelpNearbyItem(helpNearby))
            }

            // Plus appears only when screenParams allows it, and is marked selected when the saved
            // payment has usePlus set.
            val plus = response.plus
                ?.takeIf { screenParams.showPlus }
            if (plus != null) {
                val payment = getSelectedPayment()
                add(
                    PlusItem(
                        plusResponse = plus,
                        isSelected = payment?.usePlus == true
                    )
                )
            }

            // The divider is added whenever sbpTokens is present, even when it has neither tokens
            // nor an add button.
            response.sbpTokens?.let { sbpData ->
                add(DividerItem())

                sbpData.tokens?.let { list ->
                    val items = mapPaymentItems(list)
                    if (items.isNotEmpty()) {
                        addAll(items)
                    }
                }

                sbpData.addTokenButton?.let { button ->
                    add(
                        ActionButtonItem(
                            id = button.id,
                            title = button.title,
                            url = button.redirectUrl,
                            badge = button.badge
                        )
                    )
                }
            }

            val yandexBankData = response.yandexBank
                ?.takeIf {
                    // The offer to add a bank card needs both canAdd true and a bank delegate.
                    it.canAdd == true && tankerSdk.yandexBankDelegate != null
                }
            if (yandexBankData != null) {
                add(DividerItem())
                add(YandexBankItem(yandexBankData))
            }

            response.favorites?.let { favorites ->
                val items = mapPaymentItems(favorites)
                if (items.isNotEmpty()) {
                    add(DividerItem())
                    addAll(items)
                }
            }

            // Example: credits [A, B] with bank cardId B. When a delegate exists, the row for B
            // becomes a copy carrying the bank data and the saved balance, and A stays as it is.
            // Without a delegate, B's subscription is set to null on the Payment itself, which is
            // the object held in the saved response.
            val credits = response.credits?.let { list ->
                mapPaymentItems(list)
                    .takeIf { it.isNotEmpty() }
                    ?.map { paymentItem ->
                        if (paymentItem.payment.id == response.yandexBank?.cardId) {
                            if (tankerSdk.yandexBankDelegate != null) {
                                val yandexBankMoney =
                                    savedState["KEY_YA_BANK_MONEY"] as? YandexBankMoneyInternal
                                paymentItem.copy(
                                    yandexBank = response.yandexBank,
                                    yandexBankMoney = yandexBankMoney
                                )
                            } else {
                                paymentItem.payment.subscription = null
                                paymentItem
                            }
                        } else {
                            paymentItem
                        }
                    }
            } ?: emptyList()

            if (credits.isNotEmpty()) {
                add(DividerItem())
                addAll(credits)
            }

            response.corporations?.let { corporations ->
                val items = mapPaymentItems(corporations)
                if (items.isNotEmpty()) {
                    add(DividerItem())
                    addAll(items)
                }
            }

            // Each action's title also serves as its row id.
            response.actions?.takeIf { it.isNotEmpty() }?.let { actions ->
                add(DividerItem())
                actions.forEach { action ->
                    add(
                        ActionButtonItem(
                            id = action.title,
                            title = action.title,
                            url = action.actionUrl,
                            warningText = action.warningText
                        )
                    )
                }
            }
        }
    }

    /**
     * Disposing first keeps one listener per key, however many times this is called from init,
     * openYandexBankScreen or the charity deep link. With a null router, the three router handles
     * stay null.
     */
    fun subscribeToResults() {
        sumSelectedResult?.dispose()
        webScreenResult?.dispose()
        helpNearbyResult?.dispose()
        bindCardResult?.dispose()
        bindSbpResult?.dispose()

        sumSelectedResult = router?.setResultListener("RESULT_SUM_SELECTED") {
            loadWallet(false)
        }
        webScreenResult = router?.setResultListener("ACTION_WEB_SCREEN_RESULT") {
            loadWallet(false)
        }
        helpNearbyResult = router?.setResultListener("RESULT_HELP_NEARBY_SCREEN") {
            loadWallet(false)
        }
        // Card and SBP binding results come through the payment session factory rather than the
        // router. A bound card is fetched anew (the saved answer lacks it); SBP reloads as above.
        bindCardResult =
            tankerSdk.paymentSessionFactory.setResultListener("BIND_CARD_RESULT") { loadWallet(true) }
        bindSbpResult =
            tankerSdk.paymentSessionFactory.setResultListener("BIND_SBP_PAYMENT_RESULT") { loadWallet(false) }
    }

    /**
     * A row is selected when its id equals the saved selection's id. When there is no selection,
     * or it has no id, rows whose id is null also match.
     */
    private fun mapPaymentItems(list: List<Payment>): List<PaymentItem> {
        val selectedId = getSelectedPayment()?.id
        return list.filter { !hiddenPaymentIds.contains(it.id) }
            .map { payment ->
                PaymentItem(payment, payment.id == selectedId)
            }
    }

    /**
     * Listeners are registered again before leaving the screen. Navigation happens only when a
     * delegate exists and returns a card flow.
     */
    fun openYandexBankScreen() {
        subscribeToResults()
        tankerSdk.yandexBankDelegate?.createCardFlow()?.let { screen ->
            router?.navigateTo(screen)
        }
    }

    /**
     * A missing or non-Boolean value reads as false, so the deep link is treated as not yet
     * handled.
     */
    private fun isDeeplinkHandled(): Boolean = savedState["KEY_DEEPLINK_HANDLED"] as? Boolean ?: false

    fun getPaymentsResponse(): PaymentsResponse? {
        // The safe cast returns null for a missing entry or one of another type, which callers
        // treat as nothing saved.
        return savedState["KEY_PAYMENT_RESPONSE"] as? PaymentsResponse
    }

    private fun saveResponse(response: PaymentsResponse?) {
        savedState["KEY_PAYMENT_RESPONSE"] = response
    }

    private fun getSelectedPayment(): Payment? {
        return savedState["KEY_SELECTED_PAYMENT"] as? Payment
    }

    private fun saveSelectedPayment(payment: Payment?) {
        savedState["KEY_SELECTED_PAYMENT"] = payment
    }

    private fun saveYandexBankMoney(bankMoney: YandexBankMoneyInternal?) {
        savedState["KEY_YA_BANK_MONEY"] = bankMoney
    }

    /**
     * The progress flag is true while selectPayment runs. On failure nothing else changes. On
     * success the SDK listener and the home data provider are told, together with the bank cardId
     * from the saved response, and the list is rebuilt with the new selection.
     */
    fun onPaymentClick(payment: Payment) {
        viewModelScope.launch {
            runCatching {
                paymentInProgress.value = true
                walletService.selectPayment(payment)
            }.onSuccess {
                tankerSdk.paymentListener?.invoke(payment)
                val response = getPaymentsResponse()
                homeDataProvider.onPaymentMethodChanged(payment, response?.yandexBank?.cardId)
                // The open list marks the new selection.
                saveSelectedPayment(payment)
                showSavedResponse()
                paymentSelection.value = payment to false
            }
            // Reset after success and after failure alike.
            paymentInProgress.value = false
        }
    }

    fun onDeleteClick(payment: Payment) {
        // Nothing is sent unless the payment has both an id and a type. A failed request is
        // swallowed; a deleted payment is hidden from the open list.
        val methodId = payment.id ?: return
        val methodType = payment.type ?: return
        viewModelScope.launch {
            runCatching {
                walletService.clientApi.deletePayment(methodType, methodId)
            }.onSuccess {
                // Only a successful response hides the id. The rebuild uses the saved response, so
                // no new request is made.
                if (it.isSuccessful) {
                    hiddenPaymentIds += methodId
                    showSavedResponse()
                }
            }
        }
    }

    /** Rebuilds the list from the saved response, with the saved selection and hidden payments. */
    private fun showSavedResponse() {
        getPaymentsResponse()?.let { items.value = buildItems(it) }
    }

    /**
     * Clears the bank money, the selection and the saved response, shows placeholders, waits 500
     * ms, then forces a fresh load. With the bank money cleared, that load asks the delegate for
     * the balance again. loadWallet starts its own job, so this coroutine ends once it has been
     * called.
     */
    fun onRetryClick() {
        viewModelScope.launch {
            runCatching {
                saveYandexBankMoney(null)
                saveSelectedPayment(null)
                saveResponse(null)
                items.value = createPlaceholders()
                delay(500L)
                loadWallet(true)
            }
        }
    }
}
