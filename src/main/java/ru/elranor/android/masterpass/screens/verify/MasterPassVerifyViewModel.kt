/*
 * Runs the master-pass transaction check for an entered code and routes by its outcome.
 * onValidateClick bridges the callback-based service into a coroutine and marks loading around the
 * call. On success it finishes the flow chosen by mode, or opens a further verification step when
 * the service asks for one. Failures other than cancellation show an error toast, and Factory
 * passes the four dependencies into the constructor for the ViewModelProvider.
 */
package ru.elranor.android.masterpass.screens.verify

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import cardtek.masterpass.attributes.MasterPassEditText
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import routing.MasterPassRouter
import ru.elranor.android.masterpass.data.MasterPassManager
import ru.elranor.android.masterpass.data.TransactionValidationCallback
import ru.elranor.android.masterpass.screens.MasterPassMode
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.viewmodel.BaseViewModel
import toast.ToastManager

class MasterPassVerifyViewModel(
    val masterPassManager: MasterPassManager,
    val router: MasterPassRouter,
    val toastManager: ToastManager,
    val mode: MasterPassMode
) : BaseViewModel() {

    /**
     * Posted true before the service call and false after it finishes, fails or is cancelled; the
     * fragment observes it to show the loading view.
     */
    val loading = MutableLiveData<Boolean>()

    fun onValidateClick(code: MasterPassEditText) = viewModelScope.launch {
        runCatching {
            loading.postValue(true)
            // Suspends until TransactionValidationCallback, given this continuation, resumes it.
            // The second argument is a fresh decimal string from SecureRandom, in 0 until
            // Int.MAX_VALUE, for each click.
            suspendCancellableCoroutine<MasterPass.Result> { continuation ->
                masterPassManager.service.validateTransaction(
                    code,
                    SecureRandom().nextInt(Int.MAX_VALUE).toString(),
                    TransactionValidationCallback(continuation, masterPassManager)
                )
            }
        }.onSuccess { result ->
            when (result) {
                is MasterPass.Result.Success -> {
                    val token = result.token
                    // Only VerifyAccount hands the token back to the router; LinkAccount and
                    // CardBind finish without it.
                    when (mode) {
                        MasterPassMode.VerifyAccount -> router.finishVerification(Result.success(token))
                        MasterPassMode.LinkAccount -> router.finishLinkAccount()
                        MasterPassMode.CardBind -> router.finishCardBind(Result.success(Unit))
                    }
                }
                is MasterPass.Result.Verify -> {
                    // The service wants another check, so the router opens it with the type from
                    // the result instead of finishing.
                    router.openVerification(result.type)
                }
            }
        }.onFailure { e ->
            if (e !is CancellationException) {
                toastManager.showError()
            }
        }
        // This sits outside runCatching, so it runs after the success, failure and cancellation
        // paths alike.
        loading.postValue(false)
    }

    class Factory(
        private val masterPassManager: MasterPassManager,
        private val router: MasterPassRouter,
        private val toastManager: ToastManager,
        private val mode: MasterPassMode
    ) : ViewModelProvider.Factory {
        /**
         * Builds MasterPassVerifyViewModel whatever modelClass is requested; the cast holds only
         * when that class is the one asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T
                = MasterPassVerifyViewModel(masterPassManager, router, toastManager, mode) as T
    }
}
