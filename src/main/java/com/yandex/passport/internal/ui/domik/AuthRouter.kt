package com.yandex.passport.internal.ui.domik

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.interaction.NeoPhonishRegisterInteraction
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.domik.neophonishlegal.NeoPhonishLegalFragment
import com.yandex.passport.internal.ui.domik.password_creation.PasswordCreationFragment
import com.yandex.passport.internal.ui.domik.sms.SmsFragment
import com.yandex.passport.internal.ui.domik.username.UsernameInputFragment
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.base.ShowFragmentInfo
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.sms.AuthBySmsFragment
import com.yandex.passport.internal.ui.domik.suggestions.AccountSuggestionsFragment
import com.yandex.passport.internal.flags.FlagRepository

/**
 * Where signing an existing account in goes next. The password, captcha and SMS-code screens are
 * this program's, and a mailed sign-in link is waited for; the one-time-password screen is not, so
 * that way ends in [DomikRouter.unavailable].
 */
class AuthRouter(private val domikRouter: DomikRouter) {

    fun showPassword(track: AuthTrack, addToBackStack: Boolean) = domikRouter.showPassword(track, addToBackStack)

    fun showPasswordWithError(track: AuthTrack, error: EventError, addToBackStack: Boolean) =
        domikRouter.showPasswordWithError(track, error, addToBackStack)

    /** The sign-in link was mailed for [track]: the sign-in waits for it to be opened. */
    @Suppress("UNUSED_PARAMETER")
    fun openMagicLink(track: LiteTrack, addToBackStack: Boolean) = domikRouter.showMagicLinkSent(track)

    @Suppress("UNUSED_PARAMETER")
    fun openSmsConfirmation(track: AuthTrack, result: PhoneConfirmationResult, addToBackStack: Boolean) =
        domikRouter.showFragmentEvent.postValue(ShowFragmentInfo({ BaseDomikFragment.baseNewInstance(track) { AuthBySmsFragment() } }, AuthBySmsFragment.TAG, addToBackStack))

    fun showCaptcha(track: AuthTrack, captchaUrl: String?, addToBackStack: Boolean) = domikRouter.showCaptcha(track, captchaUrl, addToBackStack)

    @Suppress("UNUSED_PARAMETER")
    fun showTotp(track: AuthTrack, addToBackStack: Boolean) = domikRouter.unavailable()
}

/** Where registering by phone goes next: the phone's code, the names, then the accounts found for them, the terms a new one accepts or its login and password. */
class RegRouter(private val domikRouter: DomikRouter) {

    /** The code the backend sent the track's phone is typed on the SMS screen. */
    @Suppress("UNUSED_PARAMETER")
    fun openPhoneConfirmation(track: RegTrack, result: PhoneConfirmationResult, addToBackStack: Boolean) =
        show(track, SmsFragment.TAG, addToBackStack) { SmsFragment() }

    fun onSmsSent(track: RegTrack, result: PhoneConfirmationResult) = openPhoneConfirmation(track, result, true)

    /** The phone is confirmed on the track already: the names come next. */
    fun openRegistration(track: RegTrack, addToBackStack: Boolean) = showUsernameInput(track, addToBackStack)

    /** The neo-phonish SMS screen of a chosen account is not this program's (its phone is confirmed on the way here). */
    @Suppress("UNUSED_PARAMETER")
    fun showSmsCode(track: RegTrack, result: PhoneConfirmationResult) = domikRouter.unavailable()

    fun showUsernameInput(track: RegTrack, addToBackStack: Boolean) =
        show(track, UsernameInputFragment.TAG, addToBackStack) { UsernameInputFragment() }

    val flagRepository = FlagRepository()

    /**
     * The accounts the backend found for the track's phone and names are shown to choose from, where [authorize] signs
     * the chosen one in; with none, a new account registers where the backend lets one.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onAccountSuggestions(
        track: RegTrack, result: AccountSuggestResult, register: NeoPhonishRegisterInteraction, authorize: (RegTrack, Long) -> Unit,
        onNoAuthMethods: () -> Unit, fromUserName: Boolean,
    ) = if (result.suggestedAccounts.isEmpty()) startRegistration(track, result, null, onNoAuthMethods) else domikRouter.showFragmentEvent.postValue(
        ShowFragmentInfo({
            BaseDomikFragment.baseNewInstance(track) { AccountSuggestionsFragment() }.apply { requireArguments().putParcelable("suggested_accounts", result) }
        }, AccountSuggestionsFragment.TAG, true)
    )

    /** A new account by the track's phone accepts the terms, where the backend lets one register so; else a full account chooses its login and password, where it lets one. */
    @Suppress("UNUSED_PARAMETER")
    fun startRegistration(track: RegTrack, result: AccountSuggestResult, personalInfo: Any?, onNoAuthMethods: () -> Unit) =
        if (AccountSuggestResult.RegistrationFlow.NEO_PHONISH in result.registrationFlows) show(track, NeoPhonishLegalFragment.TAG, true) { NeoPhonishLegalFragment() }
        else if (AccountSuggestResult.RegistrationFlow.PORTAL in result.registrationFlows) show(track, PasswordCreationFragment.TAG, true) { PasswordCreationFragment() }
        else onNoAuthMethods()

    fun showSuggestions(
        track: RegTrack, result: AccountSuggestResult, register: NeoPhonishRegisterInteraction, authorize: (RegTrack, Long) -> Unit,
        onNoAuthMethods: () -> Unit, fromUserName: Boolean,
    ) = onAccountSuggestions(track, result, register, authorize, onNoAuthMethods, fromUserName)

    private fun show(track: RegTrack, tag: String, addToBackStack: Boolean, create: () -> Fragment) =
        domikRouter.showFragmentEvent.postValue(ShowFragmentInfo({ BaseDomikFragment.baseNewInstance(track, create) }, tag, addToBackStack))
}
