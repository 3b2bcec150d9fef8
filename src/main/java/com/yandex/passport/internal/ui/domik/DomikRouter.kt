package com.yandex.passport.internal.ui.domik

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.SocialConfiguration
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.base.ShowFragmentInfo
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import com.yandex.passport.internal.ui.domik.captcha.CaptchaFragment
import com.yandex.passport.internal.ui.domik.litereg.LiteRegRouter
import com.yandex.passport.internal.ui.domik.password.PasswordFragment

/**
 * Moves the sign-in along: the screens' models tell it where to go, and [DomikActivity] carries
 * each step out (opens the screen, finishes with the account). Steps wait here while the
 * activity is being recreated.
 */
class DomikRouter {

    sealed class Step {
        class Show(val info: ShowFragmentInfo) : Step()
        class Social(val configuration: SocialConfiguration) : Step()
        class Finish(val track: AuthTrack, val result: DomikResult) : Step()
        /** A sign-in link was mailed for [track]; the sign-in goes on once it is opened. */
        class MagicLinkSent(val track: LiteTrack) : Step()
        /** The way the backend offers leads to a screen this program lacks (the one-time password, a chosen account's SMS code). */
        object Unavailable : Step()
    }

    /** The next step; the activity clears it once taken. */
    val steps = MutableLiveData<Step?>()

    /** The screens the models ask for, each shown as a step. */
    val showFragmentEvent = object : MutableLiveData<ShowFragmentInfo>() {
        override fun postValue(value: ShowFragmentInfo) = steps.postValue(Step.Show(value))
        override fun setValue(value: ShowFragmentInfo) = steps.setValue(Step.Show(value))
    }

    /** The models' shared part: this router. */
    val commonViewModel get() = this

    /** The tracks whose phone was bound, for the bind-phone screen to finish with. */
    val boundPhones = MutableLiveData<BindPhoneTrack>()

    fun onBindSuccess(track: BindPhoneTrack) = boundPhones.postValue(track)

    internal val liteRegRouter = LiteRegRouter(this)

    fun showPassword(track: AuthTrack, addToBackStack: Boolean) = showPasswordWithError(track, null, addToBackStack)

    fun showPasswordWithError(track: AuthTrack, error: EventError?, addToBackStack: Boolean) =
        showFragmentEvent.postValue(ShowFragmentInfo({ PasswordFragment.newInstance(track, true, error) }, PasswordFragment.TAG, addToBackStack))

    /** The backend wants the captcha at [captchaUrl] answered with the track's password. */
    fun showCaptcha(track: AuthTrack, captchaUrl: String?, addToBackStack: Boolean) =
        showFragmentEvent.postValue(ShowFragmentInfo({ CaptchaFragment.newInstance(track, captchaUrl) }, CaptchaFragment.TAG, addToBackStack))

    /** The account is signed in: the sign-in ends with it. */
    fun finishAuth(track: AuthTrack, result: DomikResult) = steps.postValue(Step.Finish(track, result))

    /** A registration signed its account in (a new one, or the one it found): the sign-in ends with it. */
    fun finishRegistration(track: BaseTrack, result: DomikResult) = finishAuth(track.toAuthTrack(), result)

    fun finishNeoPhonishAuth(track: RegTrack, result: DomikResult) = finishRegistration(track, result)

    fun finishNeoPhonishRegistration(track: RegTrack, result: DomikResult) = finishRegistration(track, result)

    fun finishWithResult(result: DomikResult, track: AuthTrack, @Suppress("UNUSED_PARAMETER") isRelogin: Boolean) = finishAuth(track, result)

    /** The login may register a lite account: its screens ask for the data the backend wants for it. */
    @Suppress("UNUSED_PARAMETER")
    fun openLiteRegistration(track: AuthTrack, addToBackStack: Boolean) {
        if (!liteRegRouter.showNext(LiteTrack.fromAuthTrack(track).copy(dataNecessity = track.liteDataNecessity))) unavailable()
    }

    fun unavailable() = steps.postValue(Step.Unavailable)

    fun showMagicLinkSent(track: LiteTrack) = steps.postValue(Step.MagicLinkSent(track))

    /** Signs in through the social network of [configuration], on its page in the browser. */
    @Suppress("UNUSED_PARAMETER")
    fun startSocialAuth(isRelogin: Boolean, configuration: SocialConfiguration, useNative: Boolean, masterAccountUid: String?) =
        steps.postValue(Step.Social(configuration))
}
