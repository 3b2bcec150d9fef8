/*
 * Keeps the state of the subscription list screen and updates it from repository calls launched in
 * viewModelScope. Loading starts at creation. A removal marks its row CHECKING, then drops the row
 * on success or restores DEFAULT on failure, with a snackbar either way.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.list.presentation

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.QrSubscriptionsListRepository
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.entities.SubscriptionEntity
import com.yandex.bank.sdk.di.SdkComponent
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R
import subscriptions.ShowSnackbar
import subscriptions.SubscriptionListState
import subscriptions.SubscriptionListViewState
import subscriptions.SubscriptionListViewStateMapper

/**
 * The user's QR subscriptions: loads them, removes one the user confirms (it shimmers while the server removes it,
 * then the server's message tells the result), and closes the screen through [close].
 */
internal class QrSubscriptionListViewModel(
    private val repository: QrSubscriptionsListRepository,
    val analytics: SdkComponent.Analytics,
    private val close: () -> Unit
) : BaseViewModel<SubscriptionListViewState, SubscriptionListState>({ SubscriptionListState() }, SubscriptionListViewStateMapper) {

    init {
        reload()
    }

    fun reload() {
        // Any earlier result stays in state while reloading; only the loading flag and the error
        // are reset.
        state = state.copy(loading = true, error = null)
        viewModelScope.launch {
            repository.getSubscriptions()
                .onSuccess { state = state.copy(result = it, loading = false) }
                .onFailure { state = state.copy(loading = false, error = it) }
        }
    }

    fun onClickRemoveItem(item: SubscriptionEntity) {
        // Marked before the request so the row shimmers at once; this does nothing if no list is
        // loaded.
        setStatus(item.id, SubscriptionEntity.Status.CHECKING)
        viewModelScope.launch {
            // state is read again after the request returns, so removals finishing in any order
            // each filter the latest list. For example, with ids a, b and c, removing a and c
            // leaves only b.
            repository.deleteSubscription(item.id)
                .onSuccess { deleted ->
                    state.result?.let { result ->
                        state = state.copy(result = result.copy(subscriptions = result.subscriptions.filter { it.id != item.id }))
                    }
                    emitSideEffect(ShowSnackbar(Text.Constant(deleted.message)))
                }
                .onFailure {
                    // Puts the row back into its normal look, since it is still in the list.
                    setStatus(item.id, SubscriptionEntity.Status.DEFAULT)
                    emitSideEffect(ShowSnackbar(Text.Resource(R.string.bank_sdk_common_default_error)))
                }
        }
    }

    fun onCloseClick() = close()

    private fun setStatus(id: String, status: SubscriptionEntity.Status) {
        val result = state.result ?: return
        state = state.copy(result = result.copy(subscriptions = result.subscriptions.map { if (it.id == id) it.copy(status = status) else it }))
    }
}
