/*
 * Drives a debt screen. It loads the user's debt into the observable state and runs the payment of
 * one order. A payment starts either through toDebtOff or through a Payment result from the list
 * listener. Both paths store the order id, fetch a purchase token, store it and start the payment
 * through the manager. The payment result listener then polls the order status with the stored id
 * and token, or clears everything on a negative result. orderId and token are the state these
 * steps share; onPayListOpened and clearPayment reset them.
 */
package ru.elranor.android.sdk.navigator.view.views.debtoff.info

import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import debtoff.DebtOffManager
import debtoff.DebtRouter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.models.data.DebtOffStatus
import ru.elranor.android.sdk.navigator.data.repository.DebtOffRepository
import ru.elranor.android.sdk.navigator.models.data.Debt
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.TankerPaymentSdkSettings
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.viewmodel.BaseViewModel

internal class DebtInfoViewModel(
    val router: DebtRouter,
    private val clientApi: ClientApi,
    private val debtOffRepository: DebtOffRepository,
    private val debtOffManager: DebtOffManager,
) : BaseViewModel() {

    /**
     * Observable screen state; it is set to Loading before each request and then replaced by that
     * request's outcome.
     */
    val state: MutableLiveData<UiState> = MutableLiveData()

    /**
     * Handles of the two router listeners, kept so that re-registration and onCleared can dispose
     * the previous ones.
     */
    private var listPaymentResultHandle: ResultListenerHandler? = null
    private var paymentResultHandle: ResultListenerHandler? = null
    /**
     * Order id and purchase token of the payment in progress; both must be non-null for a
     * successful payment result to start polling.
     */
    private var orderId: String? = null
    private var token: String? = null

    /**
     * Last loaded debt, readable from outside but set only by loadData; it keeps its previous
     * value when a later load fails or returns 204.
     */
    var debtInfo: Debt.Response? = null
        private set


    init {
        registerResultListeners()
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            // runCatching covers both the API call and the checkNotNull on a missing body; either
            // failure ends in Failed.
            runCatching {
                state.value = UiState.Loading
                val response = clientApi.getDebtInfo()
                // 204 No Content: there is no debt to pay off
                if (response.code() == 204) {
                    state.value = UiState.NoDebt
                } else {
                    val info = checkNotNull(response.body()) {
                        ""
                    }
                    debtInfo = info
                    state.value = UiState.Loaded(info)
                }
            }.onFailure {
                // Cancellation, as when viewModelScope is cancelled, must not overwrite the state
                // with Failed.
                if (it !is CancellationException) {
                    state.value = UiState.Failed
                }
            }
        }
    }

    /**
     * Disposes both listeners so the router keeps no callback into a cleared ViewModel.
     */
    override fun onCleared() {
        listPaymentResultHandle?.dispose()
        paymentResultHandle?.dispose()
        super.onCleared()
    }

    /**
     * Common failure path: the manager's selection is cleared, the screen shows Failed and the
     * stored order and token are dropped, so a later true payment result cannot start polling.
     */
    fun clearPayment() {
        debtOffManager.clear()
        state.value = UiState.Failed
        orderId = null
        token = null
    }

    fun pollOrder(orderId: String, token: String) {
        viewModelScope.launch {
            runCatching {
                state.value = UiState.Loading
                // An exception thrown here, unlike a non-success status, resets the payment
                // through clearPayment.
                debtOffRepository.getOrderStatus(orderId, token) {
                    // Only a Success status moves to NoDebt; other poll results leave the state
                    // at Loading.
                    if (it == DebtOffStatus.Success) {
                        state.value = UiState.NoDebt
                    }
                }
            }.onFailure {
                if (it !is CancellationException) {
                    clearPayment()
                }
            }
        }
    }

    /** Pays the debt of the one order: its payment settings are chosen, then the purchase token is asked for. */
    fun toDebtOff(orderId: String, paymentSdk: TankerPaymentSdkSettings) {
        this.orderId = orderId
        debtOffManager.select(paymentSdk)
        onPaymentSelected(orderId)
    }

    /** The orders list pays the debt from here on: this screen forgets its own payment. */
    fun onPayListOpened() {
        orderId = null
        token = null
    }

    /**
     * Adapts onPaymentSelected to a suspend handler of a Payment; the Payment itself is ignored
     * and only the given order id is used.
     */
    private fun toDebtOff(orderId: String): suspend (Payment) -> Unit = {
        onPaymentSelected(orderId)
    }

    private fun onPaymentSelected(orderId: String) {
        viewModelScope.launch {
            runCatching {
                debtOffRepository.getPurchaseToken(orderId)
            }.onSuccess { purchaseToken ->
                token = purchaseToken
                // A result listener hears one result only: an earlier try's result used it up.
                registerResultListeners()
                debtOffManager.startPayment(
                    purchaseToken = purchaseToken,
                    orderId = orderId
                )
            }.onFailure {
                if (it !is CancellationException) {
                    clearPayment()
                }
            }
        }
    }

    private fun registerResultListeners() {
        // Old handles are disposed first, so registering again never leaves two listeners of this
        // ViewModel on the same key.
        listPaymentResultHandle?.dispose()
        paymentResultHandle?.dispose()

        listPaymentResultHandle = router.listen("KEY_LIST_PAYMENT_RESULT") { result ->
            val currentOrderId = orderId
            // A Payment result with no stored order, for example after onPayListOpened, is treated
            // as a failure.
            if (result is Payment && currentOrderId != null) {
                viewModelScope.launch { toDebtOff(currentOrderId)(result) }
            } else {
                state.value = UiState.Failed
            }
        }

        paymentResultHandle = router.listen("KEY_PAYMENT_RESULT") { result ->
            val currentOrderId = orderId
            val currentToken = token
            // Only the Boolean true counts as success; any other value, including null, clears the
            // payment.
            if (result == true && currentOrderId != null && currentToken != null) {
                pollOrder(currentOrderId, currentToken)
            } else {
                clearPayment()
            }
        }
    }

    /**
     * Loaded compares by its debt, so two loads of equal responses give equal states; the other
     * three states are singletons.
     */
    sealed class UiState {
        class Loaded(val debt: Debt.Response): UiState() {
            override fun toString(): String {
                return "Debt(info=$debt)"
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Loaded) return false
                if (debt != other.debt) return false
                return true
            }

            override fun hashCode(): Int {
                return debt.hashCode()
            }
        }
        object NoDebt: UiState()
        object Failed: UiState()
        object Loading: UiState()
    }
}
