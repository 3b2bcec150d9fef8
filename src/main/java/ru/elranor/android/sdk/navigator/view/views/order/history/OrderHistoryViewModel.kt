/*
 * Turns the activity's arguments into the first navigation steps, once per saved state.
 * openHistory is called first, then a split or details screen is opened on top if the arguments
 * ask for it. A flag in SavedStateHandle stops a recreated view model from opening them again.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import ru.elranor.viewmodel.BaseViewModel

class OrderHistoryViewModel(
    handle: SavedStateHandle,
    router: OrderHistoryRouter,
    arguments: OrderHistoryArguments?,
) : BaseViewModel() {

    init {
        // Opens the start screens only on the first creation, not after a state restore.
        if ((handle.get<Any>("KEY_FIRST_OPEN") as? Boolean) ?: true) {
            // Only User arguments pass a userId; every other case, including null arguments,
            // passes null.
            router.openHistory((arguments as? OrderHistoryArguments.User)?.userId)
            if (arguments is OrderHistoryArguments.Split) {
                router.openSplit()
            } else
                if (arguments is OrderHistoryArguments.Details) {
                router.openDetails(
                    orderId = arguments.orderId,
                    source = arguments.source,
                )
            }
            // This write is what stops a restored handle from pushing the screens a second time.
            handle["KEY_FIRST_OPEN"] = false
        }
    }

    class OrderHistoryViewModelFactory(
        owner: FragmentActivity,
        private val router: OrderHistoryRouter,
        private val arguments: OrderHistoryArguments?,
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            OrderHistoryViewModel(
                handle,
                router,
                arguments,
            ) as T
    }
}
