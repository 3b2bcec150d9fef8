/*
 * Picks the first screen of the account flow as soon as the view model is created. If the
 * repository has no phone, it opens add-phone. If the status is Linked, it opens the account for
 * the first phone, and any other status opens link-account. The work runs in viewModelScope, so it
 * is cancelled with the view model. A result under the failure key, or any error other than
 * cancellation, finishes the flow.
 */
package ru.elranor.android.sdk.navigator.view.views.masterpass.account.check

import androidx.lifecycle.viewModelScope

import accountflow.CheckAccountRouter

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

import repository.MasterPassRepository

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.viewmodel.ViewScreenViewModel

internal class MasterPassCheckAccountViewModel(
    val router: CheckAccountRouter
) : ViewScreenViewModel() {

    val masterPassRepository: MasterPassRepository = TankerSdk.cacheStore

    init {
        // Any result under this key ends the flow; its value is ignored.
        router.setResultListener(KEY_OFFERS_LOADED_FAILURE) {
            router.finish()
        }
        viewModelScope.launch {
            // A failure in either repository call opens no screen and ends the flow.
            runCatching {
                // Only the first stored phone is used, and an empty list skips the status request
                // entirely.
                val phone = masterPassRepository.getPhones().firstOrNull()
                if (phone == null) {
                    router.openAddPhone()
                    return@launch
                }
                when (masterPassRepository.getAccountStatus()) {
                    MasterPass.AccountStatus.Linked -> {
                        router.openAccount(phone)
                    }
                    else -> router.openLinkAccount()
                }
            }.onFailure {
                // runCatching also catches cancellation, which is ignored here so a cancelled
                // scope does not finish the router.
                if (it !is CancellationException) router.finish()
            }
        }
    }
}

private const val KEY_OFFERS_LOADED_FAILURE = "KEY_OFFERS_LOADED_FAILURE"
