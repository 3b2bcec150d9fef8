package com.yandex.bank.sdk.screens.initial

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.mvp.StateMapper
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.utils.text.Text
import deeplinks.DeeplinkParser
import kotlinx.coroutines.launch
import navigation.Router
import navigation.Screen
import ru.yandex.mobile.gasstations.R
import states.InitialViewState

/**
 * Starts the SDK's session and sends the user on: a client to the screen asked for, a user with no account to
 * registration, one whose registration or phone change is being decided to its status.
 */
internal class InitialViewModel(
    private val params: InitialFragmentScreenParams,
    val interactor: StartSessionInteractor,
    val router: Router,
    val screenFactory: StartScreenFactory,
    val deeplinkHandler: DeeplinkHandler,
    val linkResolver: LinkResolver,
    private val supportUrl: String,
    private val open: (Deeplink) -> Unit,
    private val applicationStatusScreen: (applicationId: String) -> Screen
) : BaseViewModel<InitialViewState, InitialViewModel.State>(
    { State(loading = true, error = null) },
    StateMapper { state ->
        InitialViewState(
            loading = state.loading,
            status = state.error?.let { ErrorView.State(it, Text.Resource(R.string.bank_sdk_initial_change_account)) },
            hyperLink = state.error?.let { supportUrl }
        )
    }
) {

    data class State(val loading: Boolean, val error: Throwable?)

    init {
        startSession()
    }

    fun onPrimaryButtonClick() = startSession()

    private fun startSession() {
        setState(State(loading = true, error = null))
        viewModelScope.launch {
            interactor.startSession().onSuccess { session ->
                val action = when (session.status) {
                    StartSessionResponse.Status.OK -> (params as? InitialFragmentScreenParams.Pending)?.deeplink?.action
                        ?: DeeplinkAction.Products
                    StartSessionResponse.Status.NOT_REGISTERED -> DeeplinkAction.Registration(Product.WALLET)
                    // The application being decided is followed on its status screen: a phone change on its own.
                    StartSessionResponse.Status.APPLICATION_STATUS_CHECK -> if (session.applicationType == CHANGE_PHONE) {
                        DeeplinkAction.ChangeNumber(session.applicationId.orEmpty(), forceInitialScreenOnResult = true)
                    } else {
                        return@onSuccess router.replaceScreen(applicationStatusScreen(session.applicationId.orEmpty()))
                    }
                }
                open(Deeplink(action, navigation = DeeplinkNavigation.Replace))
            }.onFailure { setState(State(loading = false, error = it)) }
        }
    }

    fun interface Factory {
        fun create(params: InitialFragmentScreenParams): InitialViewModel
    }

    private companion object {
        const val CHANGE_PHONE = "CHANGE_PHONE"
    }
}

/** The screen the user starts again from under another account. */
internal fun interface StartScreenFactory {
    fun createStartScreen(): Screen
}

/** Opens a link of the screen: an SDK link ([resolvedLink]) inside the SDK, any other in the browser. */
internal fun interface DeeplinkHandler {
    fun handle(link: String, resolvedLink: Deeplink?)
}

/** Reads the screen's links as the SDK's links. */
internal class LinkResolver(private val parser: DeeplinkParser) {
    fun resolve(link: String): Deeplink? = parser.parse(link)
}
