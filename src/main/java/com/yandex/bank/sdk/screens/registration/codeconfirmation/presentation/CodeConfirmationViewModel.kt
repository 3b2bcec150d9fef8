/*
 * Runs a one-time-code confirmation screen. The initial state comes from the interactor's params
 * and any cached OTP response. If no response is cached, the init block requests a code. Entered
 * codes are validated, and on success the screen closes with a result bundle from the interactor.
 * SMS Retriever support has two paths: codes read from the helper's flow are re-emitted as
 * CodeUpdated events, and a broadcast receiver registered in init is unregistered in onCleared.
 * Lasting data goes through updateState, one-shot UI actions go out as Event side effects, and
 * when the remote timer flag is on a loop refreshes updateTimeMillis every second.
 */
package com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation

import com.yandex.bank.sdk.screens.menu.presentation.MenuViewModel
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import auth.AuthRepository
import authlanding.AuthLandingFeature
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.webview.api.WebViewCloseCallback
import com.yandex.bank.feature.webview.api.WebViewScreenParams
import com.yandex.bank.sdk.api.YandexBankSdkVisualParams
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.CommonFeatureFlag
import com.yandex.bank.sdk.rconfig.configs.CommonFeatureFlagKeys
import com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors.ChangePhoneSupportScreenCloseCallback
import com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors.CodeConfirmationAnalyticsInteractor
import com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors.SupportScreenCloseCallback
import com.yandex.bank.sdk.screens.registration.domain.OtpValidationResultEntity
import com.yandex.bank.sdk.utils.smsretriever.SmsRetrieverHelper
import com.yandex.bank.sdk.utils.smsretriever.SmsRetrieverReceiver
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import deeplinks.DeeplinkResolver
import com.yandex.bank.core.mvp.SideEffect
import interactor.CodeConfirmationInteractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import passport.BankPassportDataProvider
import resource.Resource
import ru.yandex.mobile.gasstations.R
import state.CodeConfirmationState
import state.CodeConfirmationViewStateMapper
import texts.toErrorText
import timer.TimerQuantityProvider
import webview.WebViewFeature
import webview.createWebViewScreen

/**
 * Built through Factory, which passes the interactor as the assisted argument; every other
 * dependency is injected.
 */
internal class CodeConfirmationViewModel @AssistedInject constructor(
    visualParams: YandexBankSdkVisualParams,
    reporter: AppAnalyticsReporter,
    private val remoteConfig: RemoteConfig,
    @Assisted private val codeConfirmationInteractor: CodeConfirmationInteractor,
    timerQuantityProvider: TimerQuantityProvider,
    private val webViewFeature: WebViewFeature,
    private val smsRetrieverHelper: SmsRetrieverHelper,
    private val bankPassportDataProvider: BankPassportDataProvider,
    private val authRepository: AuthRepository,
    private val authLandingFeature: AuthLandingFeature,
    val router: Router,
    private val deeplinkResolver: DeeplinkResolver,
    val authManager: MenuViewModel.AuthManager,
    val screens: MenuViewModel.Screens,
) : BaseViewModel<CodeConfirmationViewState, CodeConfirmationState>(
    {
        /**
         * When the interactor already holds an OTP response, otpRequest starts as Success and no
         * request is sent in init; otherwise it starts as Loading. Both timestamps start at
         * construction time, and isTimerActive is read once from the remote config experiment.
         */
        CodeConfirmationState(
            headerMainInfo = codeConfirmationInteractor.params.headerText(),
            subtitle = (codeConfirmationInteractor.params as? CodeConfirmationParams.Authorization)?.subtitle,
            image = when (val params = codeConfirmationInteractor.params) {
                is CodeConfirmationParams.Authorization -> params.headerImage
                is CodeConfirmationParams.ChangePhone -> params.headerImage
                else -> null
            },
            otpRequest = codeConfirmationInteractor.getOtpResponse()?.let { Resource.Success(it, false) }
                ?: Resource.Loading(),
            requestTimeMillis = System.currentTimeMillis(),
            updateTimeMillis = System.currentTimeMillis(),
            attempt = 0,
            otpValidation = null,
            code = "",
            passportUserInfo = null,
            isTimerActive = (remoteConfig.getExperiment(
                CommonFeatureFlagKeys.CODE_CONFIRMATION_TIMER
            ).data as CommonFeatureFlag).isEnabled,
            isRegistrationOrAuthorization = codeConfirmationInteractor.params.isRegistrationOrAuthorization(),
            isCodeBlocked = false,
            codeState = CodeConfirmationViewState.CodeState.DEFAULT,
        )
    },
    CodeConfirmationViewStateMapper(timerQuantityProvider, codeConfirmationInteractor)
) {

    // Analytics reporter built by the interactor; it handles the cancel, retry, support and error
    // events below.
    private val analyticsInteractor = codeConfirmationInteractor.createAnalyticsInteractor(reporter)
    // Holds the once-per-second refresh loop; it stays null when the timer flag is off.
    private var updateTimerJob: Job? = null

    init {
        if (codeConfirmationInteractor.isSmsRetrieverEnabled()) {
            viewModelScope.launch {
                // Resets the shared code flow before collecting, so a code left over from an
                // earlier screen is skipped by filterNotNull and not replayed here.
                smsRetrieverHelper.codeFlow.value = null
                smsRetrieverHelper.codeFlow
                    .filterNotNull()
                    .collect { code ->
                        emitSideEffect(
                            Event.CodeUpdated(
                                code = code,
                                codeState = CodeConfirmationViewState.CodeState.DEFAULT
                            )
                        )
                    }
            }
        }

        // Passport data is loaded only for registration or authorization screens that show
        // log-out. A missing uid ends the coroutine quietly, and a failed load leaves
        // passportUserInfo null.
        if (codeConfirmationInteractor.params.isRegistrationOrAuthorization() && visualParams.showLogOut) {
            viewModelScope.launch {
                val number = authRepository.getUid() ?: return@launch
                bankPassportDataProvider.getPassportData(number).onSuccess {
                    updateState { copy(passportUserInfo = it) }
                }
            }
        }

        // Listen for codes delivered through the SMS Retriever broadcast.
        val smsRetrieverClient = smsRetrieverHelper.client
        if (smsRetrieverClient != null) {
            val context: Context = smsRetrieverHelper.context
            val receiver: SmsRetrieverReceiver = smsRetrieverHelper.receiver
            smsRetrieverClient.prepare()
            // The sender permission limits delivery to broadcasts from holders of that permission;
            // the null handler delivers them on the main thread.
            context.registerReceiver(
                receiver,
                IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"),
                "com.google.android.gms.auth.api.phone.permission.SEND",
                null
            )
        }

        // With a cached response, only listening is started here; in the other branch requestOtp
        // starts listening after its request succeeds.
        if (codeConfirmationInteractor.getOtpResponse() == null) {
            requestOtp()
        } else {
            smsRetrieverHelper.client?.startListening()
        }
        startUpdateTimer()
    }

    // Unregisters under the same client-not-null condition that guarded registration; runCatching
    // logs a failed unregister instead of letting it escape from onCleared.
    override fun onCleared() {
        if (smsRetrieverHelper.client != null) {
            runCatching {
                smsRetrieverHelper.context.unregisterReceiver(smsRetrieverHelper.receiver)
            }.onFailure { e ->
                Logger.error("Exception while unregister() in SmsRetrieverHelper", e)
            }
        }
    }

    // Always returns true, so the back press is always consumed. When the state blocks back
    // presses, nothing is reported or emitted. Otherwise the cancel result is sent first, then
    // registration or authorization screens close through an event and other flows pop the router.
    fun onBackPressed(): Boolean {
        if (state.isBackPressBlocked()) {
            return true
        }
        analyticsInteractor.reportResult(CodeConfirmationAnalyticsInteractor.ConfirmationCodeResult.CANCEL)
        emitSideEffect(Event.CloseWithResult(codeConfirmationInteractor.getCancelResult()))
        if (state.isRegistrationOrAuthorization) {
            emitSideEffect(Event.CloseScreen)
        } else {
            router.back()
        }
        return true
    }

    fun onCodeEdited(code: String) {
        if (code != state.code) {
            updateState {
                // Without the timer, editing the code also drops the previous validation result,
                // so an earlier error is cleared as soon as the user types; with the timer on,
                // that result is kept.
                if (isTimerActive) copy(code = code) else copy(otpValidation = null, code = code)
            }
        }
    }

    fun onCodeReady(code: String) {
        // Ignores a ready code while a validation is in flight or after one has succeeded, so
        // duplicate submits never reach the interactor.
        if (state.otpValidation is Resource.Loading ||
            (state.otpValidation as? Resource.Success)?.data is OtpValidationResultEntity.Success
        ) {
            return
        }

        emitSideEffect(
            Event.ShowLoadingText(
                text = Text.Resource(
                    stringResId = R.string.bank_sdk_transfer_accessibility_loading_text
                )
            )
        )
        // The attempt count is raised before the request, so it is 1-based: the first submit goes
        // out with attempt 1, the second with 2.
        updateState { copy(attempt = state.attempt + 1, otpValidation = Resource.Loading()) }
        viewModelScope.launch {
            codeConfirmationInteractor.validateOtp(code, state.attempt, this@CodeConfirmationViewModel)
                .onSuccess { otp ->
                    updateState { copy(otpValidation = Resource.Success(otp, false)) }
                    // An Error result records whether the code is now blocked, shows the error
                    // state and then clears the input after a short pause.
                    if (otp is OtpValidationResultEntity.Error) {
                        updateState {
                            copy(isCodeBlocked = otp.isBlocked, codeState = CodeConfirmationViewState.CodeState.ERROR)
                        }
                        clearInput(CodeConfirmationViewState.CodeState.ERROR)
                    } else if (otp is OtpValidationResultEntity.Success) {
                        // A Success result first blanks the field in the success style; the screen
                        // closes only when completeValidation calls back with its bundle.
                        emitSideEffect(
                            Event.CodeUpdated(
                                code = "",
                                codeState = CodeConfirmationViewState.CodeState.SUCCESS
                            )
                        )
                        updateState {
                            copy(isCodeBlocked = false, codeState = CodeConfirmationViewState.CodeState.SUCCESS)
                        }
                        codeConfirmationInteractor.completeValidation(otp) {
                            emitSideEffect(Event.CloseWithResult(it))
                            router.back()
                        }
                    }
                }.onFailure { e ->
                    analyticsInteractor.reportError(e, state.attempt)
                    // An exception, as opposed to an Error result, shows the generic confirm-error
                    // text. The Error resource it stores passes the guard in onCodeReady, so the
                    // user can submit again.
                    emitSideEffect(
                        Event.ShowErrorText(
                            text = Text.Resource(
                                stringResId = R.string.bank_sdk_common_enter_code_confirm_error
                            )
                        )
                    )
                    updateState { copy(otpValidation = Resource.Error(e)) }
                }
        }
    }

    // Which close callback the support web view gets depends on the flow type: registration and
    // phone change get their own, others get the empty callback. The deeplink resolver opens the
    // URL directly when it can and otherwise uses the web view screen built here, without
    // automatic login.
    fun onSupportClicked(supportUrl: String) {
        analyticsInteractor.reportSupport()
        val autoLoginAllowed = WebViewScreenParams.Auth.NONE
        val closeCallback = when (codeConfirmationInteractor.params) {
            is CodeConfirmationParams.Registration -> SupportScreenCloseCallback()
            is CodeConfirmationParams.ChangePhone -> ChangePhoneSupportScreenCloseCallback()
            else -> WebViewCloseCallback.EmptyCallback
        }
        deeplinkResolver.resolve(
            deeplink = supportUrl,
            fallbackWebViewScreenFactory = webViewFeature.createWebViewScreen(
                supportUrl,
                closeCallback,
                autoLoginAllowed
            )
        )
    }

    fun requestOtp() {
        // Marks the request as loading and drops any earlier validation result, so a code for the
        // new request can be submitted.
        updateState {
            copy(
                otpRequest = state.otpRequest.toLoading(),
                otpValidation = null
            )
        }
        viewModelScope.launch {
            codeConfirmationInteractor.requestOtp(this@CodeConfirmationViewModel)
                .onSuccess { data ->
                    smsRetrieverHelper.client?.startListening()
                    analyticsInteractor.reportRetry(true)
                    updateState {
                        copy(
                            otpRequest = Resource.Success(data, false),
                            requestTimeMillis = System.currentTimeMillis(),
                            isCodeBlocked = data.isBlocked,
                            codeState = CodeConfirmationViewState.CodeState.DEFAULT,
                        )
                    }
                    // A blocked response clears the input in the error style; otherwise any error
                    // text derived from the new state is shown.
                    if (data.isBlocked) {
                        clearInput(CodeConfirmationViewState.CodeState.ERROR)
                    } else {
                        state.toErrorText()?.let { emitSideEffect(Event.ShowErrorText(text = it)) }
                    }
                }.onFailure { e ->
                    Logger.error("Exception while requestOtp() in CodeConfirmationViewModel", e)
                    analyticsInteractor.reportRetry(false)
                    updateState { copy(otpRequest = Resource.Error(e)) }
                    // For a phone change, a FailDataException is only stored in the state and no
                    // error text is emitted for it.
                    if (codeConfirmationInteractor.params is CodeConfirmationParams.ChangePhone && e is FailDataException) {
                        return@onFailure
                    }
                    state.toErrorText()?.let { emitSideEffect(Event.ShowErrorText(text = it)) }
                }
        }
    }

    // Blanks the UI field at once in the given style, then after 300 ms resets the stored code and
    // style to DEFAULT. An ERROR style is therefore visible for about 300 ms before the field
    // returns to normal.
    private fun clearInput(codeState: CodeConfirmationViewState.CodeState) {
        emitSideEffect(
            Event.CodeUpdated(
                code = "",
                codeState = codeState
            )
        )
        viewModelScope.launch {
            delay(300L)
            updateState {
                copy(
                    code = "",
                    codeState = CodeConfirmationViewState.CodeState.DEFAULT,
                )
            }
        }
    }

    // Runs only when the timer flag is on. The loop has no exit of its own and ends when
    // viewModelScope is cancelled; each turn stamps the current time and then waits one second.
    fun startUpdateTimer() {
        if (state.isTimerActive) {
            updateTimerJob = viewModelScope.launch {
                while (true) {
                    updateState {
                        copy(updateTimeMillis = System.currentTimeMillis())
                    }
                    delay(1000L)
                }
            }
        }
    }

    // One-shot actions emitted to the screen, as opposed to data kept in the state.
    sealed interface Event : SideEffect {
        /**
         * Carries either the interactor's cancel result or the bundle handed back by
         * completeValidation.
         */
        data class CloseWithResult(val bundle: Bundle) : Event
        data object CloseScreen : Event
        /**
         * Pushes a code into the input, either an auto-read SMS code or an empty string that
         * clears the field, together with the style to draw it in.
         */
        data class CodeUpdated(val code: String, val codeState: CodeConfirmationViewState.CodeState) : Event
        data class ShowLoadingText(val text: Text?) : Event
        data class ShowErrorText(val text: Text?) : Event
    }

    // Assisted factory: callers supply only the interactor, and the injector provides every other
    // constructor argument.
    @AssistedFactory
    interface Factory {
        fun create(
            codeConfirmationInteractor: CodeConfirmationInteractor,
        ): CodeConfirmationViewModel
    }
}
