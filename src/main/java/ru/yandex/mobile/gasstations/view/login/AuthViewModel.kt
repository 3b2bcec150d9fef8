/*
 * Runs a one-shot authentication screen. The view model subscribes to the passport UI API's login
 * and bind results, starts the requested login, logout or token refresh once, and closes the
 * screen through the router. Two flags in the saved-state handle hold the state. One stops the
 * action from starting again when the view model is recreated from restored state. The other makes
 * a recreated view model close at once if the action had already finished. The nested factory
 * hands the handle and the shared dependencies to the constructor.
 */
package ru.yandex.mobile.gasstations.view.login

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.yandex.passport.api.LoginOutcome
import com.yandex.passport.api.PassportUiApi
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.entities.Filter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.data.auth.PassportApiWrapper
import ru.yandex.mobile.gasstations.services.settings.UserCredential
import navigation.Router
import auth.PassportEnvironmentProvider
import logging.ILogger as Logger
import scope.ApplicationScope

/**
 * The authAction parameter is read only once in init and is not kept as a property.
 */
internal class AuthViewModel(
    authAction: AuthAction,
    private val savedStateHandle: SavedStateHandle,
    private val router: Router,
    private val passportUiApi: PassportUiApi,
    private val authManager: AuthManager,
    private val passportEnvironmentProvider: PassportEnvironmentProvider,
    private val applicationScope: ApplicationScope,
    private val logger: Logger,
) : BaseViewModel() {

    init {
        // Every branch ends the screen. Only a success logs in first, and the screen finishes only
        // after login's callback runs. An error is reported first.
        passportUiApi.observeResult().onEach { result ->
            when (result) {
                is LoginOutcome.Success -> {
                    // The uid from the outcome goes to the auth manager, and finishAction is
                    // passed in as the completion callback.
                    authManager.login(result.uid) { finishAction() }
                }
                is LoginOutcome.Error -> {
                    // The outcome's class name is the report's tag, with its exception attached.
                    logger.reportError(result.javaClass.simpleName, result.exception)
                    finishAction()
                }
                else -> finishAction()
            }
        }.launchIn(viewModelScope)

        // flowOn moves the logout onto the application scope's dispatcher. The finishAction after
        // it still runs in viewModelScope.
        passportUiApi.observeBindResult()
            .onEach { authManager.logout(true) }
            .flowOn(applicationScope.dispatcher())
            .onEach { finishAction() }
            .launchIn(viewModelScope)

        // A missing key means this handle has never seen the action, so the default is true.
        val isFirstLaunch = savedStateHandle.get<Boolean>("KEY_FIRST_LAUNCH") ?: true
        if (isFirstLaunch) {
            // The flag is written before the action starts. A handle restored after recreation
            // then reads false and skips the whole when block, so no second login screen or logout
            // is started.
            savedStateHandle["KEY_FIRST_LAUNCH"] = false
            when (authAction) {
                AuthAction.Login -> {
                    passportUiApi.login {
                        it.setFilter(Filter.Builder().apply {
                            setPrimaryEnvironment(passportEnvironmentProvider.get())
                            includeAccountTypes(*PassportApiWrapper.accountTypes)
                        }.build())
                    }
                }
                // Logout runs on the application dispatcher for each account the current-account
                // flow emits. Nothing here closes the screen on success. The catch below turns any
                // rethrown failure into finishAction.
                AuthAction.Logout -> {
                    val accountFlow = authManager.getCurrentAccountFlow()
                        .onEach { passportUiApi.logout(PassportUid.Factory.from(passportEnvironmentProvider.get(), it.passportUid)) }
                        .flowOn(applicationScope.dispatcher())
                    flow<UserCredential> {
                        // Reports upstream failures, then rethrows them
                        try {
                            accountFlow.collect { emit(it) }
                        } catch (exception: Exception) {
                            // Cancellation is not reported because it comes from viewModelScope
                            // ending. Rethrowing still lets it cancel the collection.
                            if (exception !is CancellationException) logger.reportError(exception.javaClass.simpleName, exception)
                            throw exception
                        }
                    }
                        .catch { finishAction() }
                        .launchIn(viewModelScope)
                }
                // Each emitted account has its token fetched and dropped on the application
                // dispatcher, and then the login UI opens.
                AuthAction.RequestNewToken -> {
                    val accountFlow = authManager.getCurrentAccountFlow()
                        .onEach { account ->
                            val token = authManager.getToken(account.passportUid)
                            authManager.passportWrapper.dropToken(token.value)
                        }
                        .flowOn(applicationScope.dispatcher())
                    flow<UserCredential> {
                        // Reports upstream failures, then rethrows them
                        try {
                            accountFlow.collect { emit(it) }
                        } catch (exception: Exception) {
                            if (exception !is CancellationException) logger.reportError(exception.javaClass.simpleName, exception)
                            throw exception
                        }
                    }
                        .onEach {
                            passportUiApi.login {
                                it.setFilter(Filter.Builder().apply {
                                    setPrimaryEnvironment(passportEnvironmentProvider.get())
                                    includeAccountTypes(*PassportApiWrapper.accountTypes)
                                }.build())
                            }
                        }
                        .catch {
                            passportUiApi.login {
                                it.setFilter(Filter.Builder().apply {
                                    setPrimaryEnvironment(passportEnvironmentProvider.get())
                                    includeAccountTypes(*PassportApiWrapper.accountTypes)
                                }.build())
                            }
                        }
                        .launchIn(viewModelScope)
                }
                else -> {
                }
            }
        }

        // A missing key defaults to false, so a fresh screen does not close here. Example:
        // finishAction set the flag, then the view model was recreated. The first-launch flag is
        // already false, so nothing restarts, and this line closes the chain again.
        val isActionCompleted = savedStateHandle.get<Boolean>("KEY_ACTION_COMPLETED") ?: false
        if (isActionCompleted) {
            router.finishChain()
        }
    }

    private fun finishAction() {
        // The flag is saved before routing so that a recreated instance sees the action as done.
        savedStateHandle["KEY_ACTION_COMPLETED"] = true
        router.finishChain()
    }

    class AuthViewModelFactory(
        owner: SavedStateRegistryOwner,
        private val authAction: AuthAction,
        private val router: Router,
        private val passportUiApi: PassportUiApi,
        private val authManager: AuthManager,
        private val passportEnvironmentProvider: PassportEnvironmentProvider,
        private val applicationScope: ApplicationScope,
        private val logger: Logger,
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T {
            // The key and modelClass are ignored and an AuthViewModel is always built. The
            // unchecked cast holds only when the caller asks for AuthViewModel.
            @Suppress("UNCHECKED_CAST")
            return AuthViewModel(
                authAction = authAction,
                savedStateHandle = handle,
                router = router,
                passportUiApi = passportUiApi,
                authManager = authManager,
                passportEnvironmentProvider = passportEnvironmentProvider,
                applicationScope = applicationScope,
                logger = logger,
            ) as T
        }
    }
}
