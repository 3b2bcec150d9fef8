/*
 * Shows a business account's info and a loading flag, fed by the manager's flows, and lets the
 * user set a payment method. Init turns loading on, logs an analytics event, registers two result
 * listeners, and starts two collections in viewModelScope. Failures turn loading off, while each
 * infoFlow value turns it off and publishes the info. setPaymentMethod turns loading on, calls the
 * service, and on success asks the manager for a forced update. The listener handles are shared
 * state, replaced on each registration and disposed in onCleared.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.main

import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import businessrouting.BusinessAccountRouter
import results.SelectCardResultListener
import results.VerifyCardResultListener
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.network.businessaccount.BusinessAccountManager
import ru.elranor.android.sdk.navigator.models.data.BusinessAccount
import ru.elranor.viewmodel.BaseViewModel
import ru.elranor.android.sdk.navigator.analytics.Analytics

internal class BusinessAccountMainViewModel(
    handle: SavedStateHandle,
    val router: BusinessAccountRouter,
    private val manager: BusinessAccountManager
) : BaseViewModel() {

    /**
     * Supplies the SavedStateHandle for the given owner; the null passed up means there is no
     * default argument bundle.
     */
    class ViewModelFactory(
        owner: SavedStateRegistryOwner,
        private val router: BusinessAccountRouter,
        private val manager: BusinessAccountManager
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // The cast is unchecked: whatever modelClass is requested receives this type, so this
            // factory serves only this view model.
            return BusinessAccountMainViewModel(
                handle,
                router,
                manager
            ) as T
        }
    }

    val analytics = Analytics

    /**
     * Holds no value until infoFlow's first emission.
     */
    val accountInfo = MutableLiveData<BusinessAccount.Info>()
    val isLoading = MutableLiveData<Boolean>()

    /**
     * Kept so that re-registration or onCleared can dispose the registered listeners.
     */
    private var selectCardResult: ResultListenerHandler? = null
    private var verifyCardResult: ResultListenerHandler? = null

    //region init
    init {
        // Loading stays true until infoFlow delivers its first value or a fetch fails.
        isLoading.setValue(true)
        analytics.main("main")
        subscribeToResults()
        // Each failure emission clears loading; collection ends when viewModelScope is cancelled.
        manager.failures.onEach { isLoading.setValue(false) }.launchIn(viewModelScope)

        viewModelScope.launch {
            // Errors from infoFlow end collection quietly.
            runCatching {
                manager.infoFlow
                    .onEach {
                        isLoading.setValue(false)
                        accountInfo.setValue(it)
                    }
                    .onCompletion { }
                    .catch { }
                    .collect()
            }
        }
    }
    //endregion

    //region override
    override fun onCleared() {
        // Both listeners were built with this view model, so they are disposed before clearing
        // completes.
        selectCardResult?.dispose()
        verifyCardResult?.dispose()
        super.onCleared()
    }
    //endregion

    //region internal
    fun subscribeToResults() {
        // Earlier handles are disposed first, so a repeat call does not leave old registrations
        // active beside the new ones.
        selectCardResult?.dispose()
        verifyCardResult?.dispose()
        selectCardResult = TankerSdk.paymentSessionFactory.setResultListener(
            "SELECT_CARD_RESULT",
            SelectCardResultListener(this, 0)
        )
        verifyCardResult = TankerSdk.paymentSessionFactory.setResultListener(
            "VERIFY_CARD_RESULT",
            VerifyCardResultListener(this, 0)
        )
    }

    fun setPaymentMethod(cardId: String) {
        viewModelScope.launch {
            // runCatching also catches cancellation thrown from the suspend call.
            runCatching {
                isLoading.setValue(true)
                manager.service.setPaymentMethod(cardId)
            }.onSuccess {
                // Loading is not reset on success; besides a failure below, only an emission from
                // infoFlow or a failed fetch (init) sets it back to false.
                manager.forceUpdate()
            }.onFailure {
                // Kotlin's coroutine CancellationException is this same Java class, so when the
                // scope is cancelled, loading is left untouched.
                if (it !is CancellationException) {
                    isLoading.setValue(false)
                }
            }
        }
    }
    //endregion
}
