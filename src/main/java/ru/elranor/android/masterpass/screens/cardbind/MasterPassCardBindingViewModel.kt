/*
 * Runs card registration for the binding screen: onRegisterCardClick launches a coroutine that
 * raises the loading flag, calls the manager and routes by the result. Success finishes the flow,
 * Verify opens verification of the given type, and messages from MasterPassException are toasted.
 * The loading flag drops after every outcome, and ViewModelFactory supplies the constructor
 * arguments.
 */
package ru.elranor.android.masterpass.screens.cardbind

import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

import cardform.CardForm
import routing.MasterPassRouter

import ru.elranor.android.masterpass.data.MasterPassManager
import ru.elranor.android.sdk.navigator.data.network.exception.MasterPassException
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.viewmodel.BaseViewModel

import toast.ToastManager

internal class MasterPassCardBindingViewModel(
    private val masterPassManager: MasterPassManager,
    private val router: MasterPassRouter,
    private val toastManager: ToastManager,
    private val licenseUrl: String
) : BaseViewModel() {

    /**
     * Uses postValue, so it can be updated from any thread the coroutine runs on. The fragment
     * shows loadingView while it is true.
     */
    val loading = MutableLiveData<Boolean>()

    fun onRegisterCardClick(data: CardForm) {
        launch {
            // runCatching catches every Throwable, cancellation included, so the postValue(false)
            // after it still runs.
            runCatching {
                loading.postValue(true)

                masterPassManager.registerCard(data)
            }
                .onSuccess { result ->
                    if (result is MasterPass.Result.Success) {
                        // A result that is neither Success nor Verify takes no branch and leaves
                        // the screen open.
                        router.finishCardBind(Result.success(Unit))
                    } else if (result is MasterPass.Result.Verify) {
                        router.openVerification(result.type)
                    }
                }
                .onFailure { error ->
                    when (error) {
                        is CancellationException -> {
                        }
                        else -> {
                            // Only messages from MasterPassException reach the user, shown with
                            // the manager's context and a short duration. Other errors and null
                            // messages show nothing.
                            error.message?.takeIf { error is MasterPassException }?.let {
                                Toast.makeText(toastManager.context, it, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }

            loading.postValue(false)
        }
    }

    class ViewModelFactory(
        private val masterPassManager: MasterPassManager,
        private val router: MasterPassRouter,
        private val toastManager: ToastManager,
        private val licenseUrl: String
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored, so the cast holds only when this factory is asked for
         * MasterPassCardBindingViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            MasterPassCardBindingViewModel(
                masterPassManager,
                router,
                toastManager,
                licenseUrl
            ) as T
    }
}
