package com.yandex.passport.internal.ui.domik

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.SocialConfiguration
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.password.PasswordFragment

/**
 * Moves the sign-in along: the screens' models tell it where to go, and [DomikActivity] carries
 * each step out (opens the screen, finishes with the account). Steps wait here while the
 * activity is being recreated.
 */
class DomikRouter {

    sealed class Step {
        class Show(val tag: String, val addToBackStack: Boolean, val create: () -> Fragment) : Step()
        class Social(val configuration: SocialConfiguration) : Step()
        class Finish(val track: AuthTrack, val result: DomikResult) : Step()
        /** The way the backend offers leads to a screen this program lacks. */
        object Unavailable : Step()
    }

    /** The next step; the activity clears it once taken. */
    val steps = MutableLiveData<Step?>()

    fun showPassword(track: AuthTrack, addToBackStack: Boolean) = showPasswordWithError(track, null, addToBackStack)

    fun showPasswordWithError(track: AuthTrack, error: EventError?, addToBackStack: Boolean) =
        steps.postValue(Step.Show(PasswordFragment.TAG, addToBackStack) { PasswordFragment.newInstance(track, true, error) })

    /** The account is signed in: the sign-in ends with it. */
    fun finishAuth(track: AuthTrack, result: DomikResult) = steps.postValue(Step.Finish(track, result))

    fun finishWithResult(result: DomikResult, track: AuthTrack, @Suppress("UNUSED_PARAMETER") isRelogin: Boolean) = finishAuth(track, result)

    /** Lite registration's screens are not joined: the sign-in says the way is unavailable. */
    @Suppress("UNUSED_PARAMETER")
    fun openLiteRegistration(track: AuthTrack, addToBackStack: Boolean) = unavailable()

    fun unavailable() = steps.postValue(Step.Unavailable)

    /** Signs in through the social network of [configuration], on its page in the browser. */
    @Suppress("UNUSED_PARAMETER")
    fun startSocialAuth(isRelogin: Boolean, configuration: SocialConfiguration, useNative: Boolean, masterAccountUid: String?) =
        steps.postValue(Step.Social(configuration))
}
