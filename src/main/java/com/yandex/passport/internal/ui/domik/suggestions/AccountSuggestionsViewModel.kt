/*
 * Drives the screen where a user whose phone is already confirmed picks one of the accounts
 * suggested for that phone. Picking an account branches three ways. An account allowing an SMS
 * code goes through the neo-phonish authorization interaction, which may request a code or
 * authorize at once. An account with other methods is handed to the identifier view model as an
 * auth track prefilled with its login. An account with no methods yields an error event. The
 * identifier model's progress and errors are mirrored here, and each successful step is reported
 * before the router moves on.
 */
package com.yandex.passport.internal.ui.domik.suggestions

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.AuthorizeNeoPhonishInteraction
import com.yandex.passport.internal.interaction.NeoPhonishRegisterInteraction
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.ui.domik.RegRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.domik.identifier.IdentifierViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.AuthTrack

internal class AccountSuggestionsViewModel(
    val domikRouter: DomikRouter,
    val statefulReporter: DomikStatefulReporter,
    domikLoginHelper: DomikLoginHelper,
    val regRouter: RegRouter,
    val identifierViewModel: IdentifierViewModel,
    val requestSmsUseCase: RequestSmsUseCase<RegTrack>
) : BaseDomikViewModel() {

    /**
     * Kotlin runs initializers in declaration order, so this block runs before the interactions
     * below are built. It forwards the identifier model's progress and errors into this model, so
     * a login-based sign-in started from here shows its state on this screen.
     */
    init {
        identifierViewModel.progressEvent.observeForever { setProgress(it) }
        identifierViewModel.errorEvent.observeForever { showError(it) }
    }

    /**
     * The onPhoneConfirmed callback below calls authorize on this same property. That works only
     * because the lambda runs later, after the property has been assigned. Both interactions are
     * registered with the base model through addInteraction.
     */
    val authorizeNeoPhonishInteraction: AuthorizeNeoPhonishInteraction =
        AuthorizeNeoPhonishInteraction(
            loginHelper = domikLoginHelper,
            domikBaseComponent = errors,
            onAuthorized = { track, result ->
                statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.AccountSuggest.successNeoPhonishAuth)
                domikRouter.finishNeoPhonishAuth(track, result)
            },
            onSmsRequested = { regTrack: RegTrack ->
                viewModelScope.launch(Dispatchers.Default) {
                    // This is launched on Dispatchers.Default, so its callbacks may fire off the
                    // main thread. No country is passed.
                    requestSmsUseCase.execute(
                        RequestSmsUseCase.Params(
                            track = regTrack,
                            country = null,
                            onSmsRequested = { track, result ->
                                statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.AccountSuggest.smsSent)
                                regRouter.showSmsCode(track, result)
                            },
                            // Phone is already confirmed: authorize with the selected uid right away
                            onPhoneConfirmed = { track ->
                                authorizeNeoPhonishInteraction.authorize(
                                    track,
                                    track.selectedUid!!
                                )
                            },
                            onError = { error -> showError(error) },
                            onProgress = { isProgress -> setProgress(isProgress) }
                        )
                    )
                }
            }
        ).also(::addInteraction)

    /**
     * This builds the registration of a new neo-phonish account. On success, the reporter records
     * the legal-screen success before the router finishes registration.
     */
    val registerNeoPhonishInteraction =
        NeoPhonishRegisterInteraction(
            loginHelper = domikLoginHelper,
            domikBaseComponent = errors,
            onAccountRegistered = { track, result ->
                statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.NeoPhonishRegLegal.successNeoPhonishReg)
                domikRouter.finishNeoPhonishRegistration(track, result)
            }
        ).also(::addInteraction)

    /** No personal data (birthday, gender) is asked on the way here. */
    val personalInfo: Any? get() = null

    /**
     * The account chosen holds the track's confirmed phone: it signs in by it where it may sign in by a code to its
     * phone, else by its login on the identifier; one with no way in is refused.
     */
    fun onSuggestedAccountSelected(track: RegTrack, account: AccountSuggestResult.SuggestedAccount) = when {
        "sms_code" in account.authMethods -> AccountSuggestionsViewModelOnSuggestedAccountSelected1(this, track, account).invoke()
        // This branch is reached by any non-empty method list without "sms_code". The same track
        // goes to both the constructor and invoke: properties are read from the invoke argument
        // and source from the constructor copy.
        account.authMethods.isNotEmpty() -> AccountSuggestionsViewModelOnSuggestedAccountSelected3(this, account, track).invoke(track)
        else -> AccountSuggestionsViewModelOnSuggestedAccountSelected2(this).invoke()
    }
}

/**
 * This signs in directly with the suggested account's uid, with no login screen.
 */
internal class AccountSuggestionsViewModelOnSuggestedAccountSelected1(
    private val model: AccountSuggestionsViewModel,
    private val regTrack: RegTrack,
    private val selectedSuggestedAccount: AccountSuggestResult.SuggestedAccount
) : Function0<Unit> {
    override fun invoke() {
        model.authorizeNeoPhonishInteraction.authorize(regTrack, selectedSuggestedAccount.uid)
    }
}

/**
 * This is reached only when the account lists no auth methods at all. It leaves navigation
 * unchanged and just posts an error for the screen.
 */
internal class AccountSuggestionsViewModelOnSuggestedAccountSelected2(
    private val model: AccountSuggestionsViewModel
) : Function0<Unit> {
    override fun invoke() {
        model.errorEvent.postValue(EventError("no auth methods"))
    }
}

internal class AccountSuggestionsViewModelOnSuggestedAccountSelected3(
    private val model: AccountSuggestionsViewModel,
    private val selectedSuggestedAccount: AccountSuggestResult.SuggestedAccount,
    private val regTrack: RegTrack
) : Function1<RegTrack, Unit> {
    /**
     * This builds a new auth track from the registration track's properties, fills in the
     * account's login and display name, and starts authorization on the identifier view model.
     */
    override fun invoke(track: RegTrack) {
        model.identifierViewModel.startAuthorization(
            AuthTrack.create(track.properties, null)
                .withLogin(
                    selectedSuggestedAccount.login,
                    false
                )
                .withDisplayName(selectedSuggestedAccount.displayName),
            regTrack.source
        )
    }
}
