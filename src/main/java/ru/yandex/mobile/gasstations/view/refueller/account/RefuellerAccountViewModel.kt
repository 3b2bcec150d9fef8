/*
 * Backs the refueller account screen. On creation it reports a show event when a signed-in user id
 * is available, tracks the main screen and starts loading the account. Loading and logout both run
 * in viewModelScope, set loading before the network call and clear it after either outcome, and
 * publish failures to error unless they are cancellations. The account, its stories and the
 * flattened landing list reach the view through LiveData. The nested factory builds the model with
 * the shared RefuellerManager.manager instance.
 */
package ru.yandex.mobile.gasstations.view.refueller.account

import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.annotation.SuppressLint
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import recycler.ListItem
import deeplink.DeeplinkOpener
import events.reportEvent
import kotlinx.coroutines.launch
import items.DividerItem
import items.LandingItem
import navigation.Router
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.data.network.RefuellerManager
import ru.elranor.android.sdk.navigator.models.data.PlusStory
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.services.settings.SettingsService
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import auth.AuthState
import java.util.concurrent.CancellationException

@SuppressLint("NullSafeMutableLiveData")
internal class RefuellerAccountViewModel(
    val router: Router,
    private val refuellerManager: RefuellerManager,
    private val settingsService: SettingsService,
    authManager: AuthManager,
    val deeplinkOpener: DeeplinkOpener,
) : BaseViewModel() {

    val analytics = Analytics

    /**
     * Disposed in onCleared before the base cleanup runs.
     */
    var disposable: ResultListenerHandler? = null

    val account = MutableLiveData<Refueller.Account>()
    val loading = MutableLiveData(true)
    val stories = MutableLiveData<List<PlusStory>>()
    val landings = MutableLiveData<List<ListItem>>()
    val error = MutableLiveData<Throwable?>()

    init {
        (authManager.getAccountState() as? AuthState.AuthSuccess)?.account?.uid?.toString()?.let { userId ->
            reportEvent(Constants.EventKey.Show.rawValue, userId, analytics, Constants.Event.Refuller)
        }
        analytics.trackEvent(SCREEN_MAIN)
        loadAccount()
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun loadAccount() {
        viewModelScope.launch {
            runCatching {
                loading.value = true
                refuellerManager.api.getRefueller()
            }.onSuccess { response ->
                account.value = response
                stories.value = response.story
                // Each group becomes its landing items followed by one divider, so groups of 2 and
                // 1 landings give Landing, Landing, Divider, Landing, Divider. A null or empty
                // landings list yields an empty list, which replaces any earlier items.
                val items = response.landings?.takeIf {
                    it.isNotEmpty()
                }?.flatMap { group ->
                    group.landings.map {
                        // The settings landing is flagged when the bank details are invalid
                        if (it.url == "/refueller/settings" && response.invalidBankProps == true) {
                            it.copy(invalidBankProps = true)
                        } else it
                    }.map {
                        LandingItem(it)
                    } + DividerItem()
                }.orEmpty()
                landings.value = items
            }.onFailure {
                // runCatching also catches coroutine cancellation, for example when the scope is
                // cleared, so that case is kept out of error.
                if (it !is CancellationException) {
                    error.value = it
                }
            }
            // Runs after both branches, so the spinner clears on success and on failure.
            loading.value = false
        }
    }

    @SuppressLint("NullSafeMutableLiveData")
    fun onExitClick() {
        viewModelScope.launch {
            runCatching {
                analytics.trackEvent(SCREEN_LOGOUT)
                loading.value = true
                refuellerManager.remove()
            }.onSuccess {
                // Leaving the chain happens only after remove completes without throwing.
                router.finishChain()
            }.onFailure {
                if (it !is CancellationException) {
                    error.value = it
                }
            }
            loading.value = false
        }
    }

    class ViewModelFactory(
        val router: Router,
        private val settingsService: SettingsService,
        private val deeplinkOpener: DeeplinkOpener,
        private val authManager: AuthManager,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            RefuellerAccountViewModel(
                router = router,
                refuellerManager = RefuellerManager.manager,
                settingsService = settingsService,
                authManager = authManager,
                deeplinkOpener = deeplinkOpener,
                ) as T

    }

    companion object {
        private const val SCREEN_MAIN = "main"
        private const val SCREEN_LOGOUT = "logout"
    }

}
