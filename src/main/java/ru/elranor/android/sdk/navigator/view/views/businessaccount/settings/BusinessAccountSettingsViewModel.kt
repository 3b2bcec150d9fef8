/*
 * Holds the state of a business account settings screen as LiveData: the email, the account name
 * and a saving flag. The init block keeps these in step with the account manager's info stream. A
 * save sets the flag, asks the account service to rename the account, and on success forces an
 * account update and a settings refresh. The flag is cleared by the next info emission, by a
 * failure emission or by a failed rename.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.settings

import androidx.lifecycle.viewModelScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import businessrouting.BusinessAccountRouter
import toast.ToastManager
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.data.network.businessaccount.BusinessAccountManager
import ru.elranor.android.sdk.navigator.services.settings.SettingsService
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import java.util.concurrent.CancellationException

internal class BusinessAccountSettingsViewModel(
    val router: BusinessAccountRouter,
    val accountManager: BusinessAccountManager,
    val toastManager: ToastManager,
    val settingsService: SettingsService
) : BaseViewModel() {

    val email = MutableLiveData<String>()
    val accountName = MutableLiveData<String>()
    /**
     * True from the start of a save until the next info emission, failure emission or rename
     * error.
     */
    val isSaving = MutableLiveData<Boolean>()

    init {
        // A failed refresh ends the saving state too, as the info would.
        accountManager.failures.onEach { isSaving.value = false }.launchIn(viewModelScope)
        viewModelScope.launch {
            try {
                accountManager.infoFlow.onEach { info ->
                    email.value = info.email
                    accountName.value = info.name
                    // Each info emission ends any pending save, so the flag drops once new account
                    // info arrives.
                    isSaving.value = false
                }.onCompletion {

                }.catch {
                    // Errors of the account info stream are ignored.
                }.collect()
            } catch (error: Throwable) {

            }
        }
    }

    fun onSaveTitleClick(name: String) {
        viewModelScope.launch {
            try {
                isSaving.value = true
                accountManager.service.setAccountName(name)
            } catch (error: Throwable) {
                // On cancellation no toast is shown and the flag stays as it is. In both cases the
                // launch returns, so no update or refresh runs.
                if (error !is CancellationException) {
                    toastManager.show(R.string.tanker_car_info_search_generic_error_text)
                    isSaving.value = false
                }
                return@launch
            }

            // Reached only after a successful rename. isSaving stays true here until the info or
            // failure stream clears it.
            accountManager.forceUpdate()
            settingsService.refreshSettings()
        }
    }

    class ViewModelFactory(
        private val router: BusinessAccountRouter,
        private val accountManager: BusinessAccountManager,
        private val toastManager: ToastManager,
        private val settingsService: SettingsService
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds this view model, cast to the requested type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return BusinessAccountSettingsViewModel(router, accountManager, toastManager, settingsService) as T
        }
    }
}
