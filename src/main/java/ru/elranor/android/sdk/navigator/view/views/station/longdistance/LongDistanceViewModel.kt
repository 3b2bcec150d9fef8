/*
 * Holds the router and the action chosen on the long-distance screen. While the model is alive, it
 * collects the manager's actionChannel and calls router.exit() for each element. When the model is
 * cleared, it writes pendingAction, if any, into actionState, so the choice reaches the manager
 * after the screen is gone.
 */
package ru.elranor.android.sdk.navigator.view.views.station.longdistance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import navigation.Router
import ru.elranor.android.sdk.navigator.domain.managers.LongDistanceManager
import ru.elranor.viewmodel.BaseViewModel

internal class LongDistanceViewModel(
    val router: Router,
    private val longDistanceManager: LongDistanceManager,
) : BaseViewModel() {

    var pendingAction: LongDistanceManager.ActionType? = null

    init {
        // receiveAsFlow hands each channel element to one collector, and collection stops when
        // viewModelScope is cancelled on clear.
        longDistanceManager.actionChannel
            .receiveAsFlow()
            .onEach {
                router.exit()
            }
            .launchIn(viewModelScope)
    }

    override fun onCleared() {
        super.onCleared()
        // A null pendingAction, as after a back press, leaves actionState unchanged.
        pendingAction?.let {
            longDistanceManager.actionState.value = it
        }
    }

    internal class Factory(
        private val router: Router,
        private val longDistanceManager: LongDistanceManager
    ) : ViewModelProvider.Factory {

        /**
         * Whatever modelClass is requested, this builds a LongDistanceViewModel from the stored
         * router and manager.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return LongDistanceViewModel(
                router,
                longDistanceManager
            ) as T
        }
    }

}
