/*
 * Holds the session state for the charity web page. The state starts as Loading and is replaced in
 * init by a ContentState carrying the URL and an authorization header built from the current
 * account token. The router is public so the fragment can use it for back handling, and it sends a
 * result when the view model is cleared.
 */
package ru.elranor.android.sdk.navigator.view.views.charity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import interactor.CharityInteractor
import kotlinx.coroutines.flow.MutableStateFlow
import ru.elranor.navigation.Router
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.android.sdk.navigator.view.widgets.webview.CoreWebViewConfig
import ru.elranor.viewmodel.BaseViewModel

internal class CharityViewModel(
    url: String,
    charityInteractor: CharityInteractor,
    val router: Router
) : BaseViewModel() {

    val state: MutableStateFlow<SessionState> = MutableStateFlow(SessionState.Loading)

    init {
        // init overwrites the initial value, and a StateFlow keeps only its latest value, so
        // collectors that subscribe later see ContentState first.
        state.value = SessionState.ContentState(
            content = CoreWebViewConfig(
                url,
                mapOf("X-YaTaxi-Authorization" to "Bearer ${charityInteractor.authProvider.account?.token}")
            )
        )
    }

    override fun onCleared() {
        // Sends Unit under RESULT_HELP_NEARBY_SCREEN so the listener learns that the screen has
        // closed.
        router.sendResult("RESULT_HELP_NEARBY_SCREEN", Unit)
        super.onCleared()
    }

    /**
     * Passes the constructor arguments through to the view model. create ignores modelClass and
     * always returns a CharityViewModel.
     */
    class Factory(
        private val url: String,
        private val charityInteractor: CharityInteractor,
        private val router: Router
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CharityViewModel(
                url = url,
                charityInteractor = charityInteractor,
                router = router
            ) as T
    }

}
