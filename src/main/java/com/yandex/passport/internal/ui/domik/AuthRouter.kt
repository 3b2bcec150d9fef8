package com.yandex.passport.internal.ui.domik

import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.base.ShowFragmentInfo
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.sms.AuthBySmsFragment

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

/** Where registering a new account goes next: its phone-confirmation and account screens are not this program's. */
class RegRouter(private val domikRouter: DomikRouter) {

    @Suppress("UNUSED_PARAMETER")
    fun openPhoneConfirmation(track: RegTrack, result: PhoneConfirmationResult, addToBackStack: Boolean) = domikRouter.unavailable()

    @Suppress("UNUSED_PARAMETER")
    fun openRegistration(track: RegTrack, addToBackStack: Boolean) = domikRouter.unavailable()
}
