/*
 * Loads one order's details from the repository API in viewModelScope and exposes progress as a
 * StateFlow of Loading, content or error, keeping the last loaded details in a plain field as
 * well. The load starts in init and can be run again, and each run first resets the state to
 * Loading.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import ru.elranor.android.sdk.navigator.data.repository.OrderHistoryRepository
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.view.views.SessionState as SessionState2
import ru.elranor.viewmodel.BaseViewModel

internal class OrderHistoryDetailsViewModel(
    val router: OrderHistoryRouter,
    val orderId: String,
    private val repository: OrderHistoryRepository,
) : BaseViewModel() {

    /**
     * Starts as Loading so observers see progress before the first request finishes.
     */
    private val mutableState = MutableStateFlow<SessionState2>(SessionState2.Loading)
    val state: StateFlow<SessionState2> = mutableState

    /**
     * Set only on success; a later failed reload keeps the previous value while state shows the
     * error.
     */
    var details: OrderHistoryDetails? = null

    init {
        loadOrderDetails()
    }

    /** Loads the details again, e.g. from the error view's retry. */
    fun loadOrderDetails() {
        viewModelScope.launch {
            // runCatching also catches the coroutine's cancellation, hence the check in onFailure.
            runCatching {
                mutableState.value = SessionState2.Loading
                repository.api.getOrderDetails(orderId)
            }.onSuccess { details ->
                this@OrderHistoryDetailsViewModel.details = details
                mutableState.value = SessionState2.ContentState(details)
            }.onFailure { err ->
                // A cancelled load is not shown as an error.
                if (err !is CancellationException) {
                    mutableState.value = SessionState2.Error(err)
                }
            }
        }
    }

    class OrderHistoryDetailsViewModelFactory(
        private val router: OrderHistoryRouter,
        private val orderId: String,
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            OrderHistoryDetailsViewModel(router, orderId, OrderHistoryRepository()) as T
    }
}
