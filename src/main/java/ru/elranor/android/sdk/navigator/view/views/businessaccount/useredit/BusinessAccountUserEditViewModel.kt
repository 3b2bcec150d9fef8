/*
 * Backs a screen that edits or deletes one business-account user, exposing a loading flag and the
 * account's limit type as LiveData. The constructor subscribes to the manager's info and failure
 * flows in viewModelScope, so both subscriptions end when the view model is cleared. Delete and
 * save each call the manager's service with this user's id. On success they force a manager update
 * and close the router; on failure they show a generic error toast.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.useredit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import businessrouting.BusinessAccountRouter
import ru.elranor.android.sdk.navigator.data.network.businessaccount.BusinessAccountManager
import ru.elranor.android.sdk.navigator.models.data.BusinessAccount
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import toast.ToastManager

internal class BusinessAccountUserEditViewModel(
    private val router: BusinessAccountRouter,
    private val user: BusinessAccount.User,
    private val manager: BusinessAccountManager,
    private val toastManager: ToastManager
) : BaseViewModel() {

    /**
     * Set true when a request starts, and cleared by an info emission, a failure event, or a
     * failed request.
     */
    val loading = MutableLiveData<Boolean>()
    val limitType = MutableLiveData<BusinessAccount.LimitType>()

    init {
        // Loading stays set from construction until the info flow first emits or a fetch fails.
        loading.setValue(true)
        manager.failures.onEach { loading.setValue(false) }.launchIn(viewModelScope)
        viewModelScope.launch {
            // Errors of the info flow are ignored.
            manager.infoFlow.onEach {
                loading.setValue(false)
                // A null limit falls back to Sum, so observers always receive a non-null type.
                limitType.setValue(it.limit?.type ?: BusinessAccount.LimitType.Sum)
            }.onCompletion {
            }.catch {
            }.collect()
        }
    }

    fun onDeleteClick() {
        viewModelScope.launch {
            try {
                loading.setValue(true)

                manager.service.deleteUser(user.id)
            } catch (e: Throwable) {
                // A cancelled delete returns without clearing loading or showing a toast.
                if (e is CancellationException) return@launch
                loading.setValue(false)
                toastManager.show(R.string.tanker_car_info_search_generic_error_text)
                return@launch
            }
            // Reached only when deleteUser returns without throwing, and loading is not cleared on
            // this path.
            manager.forceUpdate()
            router.close()
        }
    }

    fun onSaveClick(name: String, dayLimit: Double?, monthLimit: Double?) {
        viewModelScope.launch {
            try {
                loading.setValue(true)

                manager.service.setUserInfo(user.id, name, dayLimit, monthLimit)
            } catch (e: Throwable) {
                // Unlike delete, cancellation here only skips the toast, and loading is still
                // cleared below.
                if (e !is CancellationException) {
                    toastManager.show(R.string.tanker_car_info_search_generic_error_text)
                }
                loading.setValue(false)
                return@launch
            }
            manager.forceUpdate()
            router.close()
            loading.setValue(false)
        }
    }

    class Factory(
        private val user: BusinessAccount.User,
        private val manager: BusinessAccountManager,
        private val router: BusinessAccountRouter,
        private val toastManager: ToastManager
    ) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not checked, so this view model is returned for any requested class,
            // with the factory's arguments reordered to match the constructor.
            return BusinessAccountUserEditViewModel(router, user, manager, toastManager) as T
        }
    }
}
