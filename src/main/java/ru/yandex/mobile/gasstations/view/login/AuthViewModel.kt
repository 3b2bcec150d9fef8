package ru.yandex.mobile.gasstations.view.login

import androidx.fragment.app.n
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.e
import com.yandex.passport.api.o
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.entities.Uid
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
import coroutines.ApplicationScope

internal class AuthViewModel(
    authAction: AuthAction,
    private val savedStateHandle: SavedStateHandle,
    private val router: Router,
    private val passportUiApi: e,
    private val authManager: AuthManager,
    private val passportEnvironmentProvider: PassportEnvironmentProvider,
    private val applicationScope: ApplicationScope,
    private val logger: Logger,
) : BaseViewModel() {

    init {
        // Every branch ends the screen. Only o.e logs in first, and the screen finishes only after
        // login's callback runs. o.c is reported first.
        passportUiApi.c().onEach { result ->
            when (result) {
                is o.e -> {
                    authManager.login(result.b) { finishAction() }
                }
                is o.c -> {
                    logger.reportError(result.javaClass.simpleName, result.b)
                    finishAction()
                }
                else -> finishAction()
            }
        }.launchIn(viewModelScope)

        // flowOn moves the logout onto applicationScope.scope's context. The finishAction after it
        // still runs in viewModelScope.
        passportUiApi.e()
            .onEach { authManager.logout(true) }
            .flowOn(applicationScope.scope)
            .onEach { finishAction() }
            .launchIn(viewModelScope)

        // A missing key means this model was never created for this screen before, so the action
        // runs. Once it is saved as false, a recreated model does not start the action again.
        val isFirstLaunch = savedStateHandle.get<Boolean>("KEY_FIRST_LAUNCH") ?: true
        if (isFirstLaunch) {
            savedStateHandle["KEY_FIRST_LAUNCH"] = false
            when (authAction) {
                AuthAction.Login -> {
                    passportUiApi.b {
                        f(Filter.a().apply {
                            c(passportEnvironmentProvider.get())
                            a(*PassportApiWrapper.accountTypes)
                        }.d())
                    }
                }
                AuthAction.Logout -> {
                    val accountFlow = authManager.currentAccountFlow
                        .onEach { passportUiApi.a(Uid.Companion.a(it.passportUid)) }
                        .flowOn(applicationScope.scope)
                    // The error is reported and then rethrown so that catch below still finishes
                    // the screen. If the flow completes normally, nothing finishes here, and the
                    // screen waits for the collectors above.
                    flow<UserCredential> {
                        // Reports upstream failures, then rethrows them
                        try {
                            accountFlow.collect { emit(it) }
                        } catch (exception: Exception) {
                            logger.reportError(exception.javaClass.simpleName, exception)
                            throw exception
                        }
                    }
                        .catch { finishAction() }
                        .launchIn(viewModelScope)
                }
                AuthAction.RequestNewToken -> {
                    val accountFlow = authManager.currentAccountFlow
                        .onEach { account ->
                            val token = authManager.getToken(account.passportUid)
                            authManager.passportWrapper.dropToken(token)
                        }
                        .flowOn(applicationScope.scope)
                    // Each account first drops its token, then the login filter opens. Any
                    // failure, including one from onEach, opens the same filter anyway.
                    flow<UserCredential> {
                        // Reports upstream failures, then rethrows them
                        try {
                            accountFlow.collect { emit(it) }
                        } catch (exception: Exception) {
                            logger.reportError(exception.javaClass.simpleName, exception)
                            throw exception
                        }
                    }
                        .onEach {
                            passportUiApi.b {
                                f(Filter.a().apply {
                                    c(passportEnvironmentProvider.get())
                                    a(*PassportApiWrapper.accountTypes)
                                }.d())
                            }
                        }
                        .catch {
                            passportUiApi.b {
                                f(Filter.a().apply {
                                    c(passportEnvironmentProvider.get())
                                    a(*PassportApiWrapper.accountTypes)
                                }.d())
                            }
                        }
                        .launchIn(viewModelScope)
                }
                else -> {
                }
            }
        }

        // This check comes after the collectors are set up. If the action already finished before
        // the model was recreated, the screen closes at once instead of waiting for a result that
        // already came.
        val isActionCompleted = savedStateHandle.get<Boolean>("KEY_ACTION_COMPLETED") ?: false
        if (isActionCompleted) {
            router.finish()
        }
    }

    private fun finishAction() {
        // The flag is stored before finishing, so a model restored from this state closes
        // immediately.
        savedStateHandle["KEY_ACTION_COMPLETED"] = true
        router.finish()
    }

    class AuthViewModelFactory(
        owner: n,
        private val authAction: AuthAction,
        private val router: Router,
        private val passportUiApi: e,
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
            // This always builds an AuthViewModel, whatever modelClass is asked for.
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
