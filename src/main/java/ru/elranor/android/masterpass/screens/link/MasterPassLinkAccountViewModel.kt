/*
 * Starts the account link as soon as the view model is built and turns the outcome into
 * navigation. A successful link passes its value to the router's verification screen. A failure
 * finishes the link flow. Cancellation of viewModelScope is not routed anywhere.
 */
package ru.elranor.android.masterpass.screens.link

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import routing.MasterPassRouter
import ru.elranor.android.masterpass.data.MasterPassManager
import ru.elranor.viewmodel.BaseViewModel

class MasterPassLinkAccountViewModel(
    private val masterPassManager: MasterPassManager,
    private val router: MasterPassRouter
) : BaseViewModel() {

    class Factory(
        private val masterPassManager: MasterPassManager,
        private val router: MasterPassRouter
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds this view model; the unchecked cast is erased, so a
         * wrong class only fails where the caller uses the result.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MasterPassLinkAccountViewModel(masterPassManager, router) as T
        }
    }

    init {
        MutableLiveData<Boolean>().value = true
        // Launched from init, so linking runs once per view model instance.
        viewModelScope.launch {
            // runCatching also catches CancellationException, which is why the failure branch
            // filters it out.
            runCatching { masterPassManager.linkAccount() }
                .onSuccess {
                    // it is the value returned by linkAccount, handed on to the verification
                    // screen.
                    router.openVerification(it)
                }
                .onFailure {
                    // As a failed 3-D Secure check in this mode does, a failed link ends the flow.
                    if (it !is CancellationException) router.finishLinkAccount()
                }
        }
    }
}
