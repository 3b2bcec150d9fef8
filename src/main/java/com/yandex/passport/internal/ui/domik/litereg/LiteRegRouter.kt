package com.yandex.passport.internal.ui.domik.litereg

import androidx.fragment.app.Fragment
import com.yandex.passport.internal.interaction.RegisterLiteInteraction
import com.yandex.passport.internal.network.response.LiteDataNecessityState
import com.yandex.passport.internal.ui.base.ShowFragmentInfo
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.litereg.choosepassword.LiteRegChoosePasswordFragment
import com.yandex.passport.internal.ui.domik.litereg.phone.LiteRegPhoneNumberFragment
import com.yandex.passport.internal.ui.domik.litereg.username.LiteRegUsernameInputFragment

/**
 * Leads a lite registration through the screens for the data the backend uses (names, then phone, then password), each
 * once, and ends the sign-in with the registered account.
 */
internal class LiteRegRouter(private val domikRouter: DomikRouter) {

    /** The sign-in's shared model, through which the screens' models show screens. */
    val commonViewModel: DomikRouter get() = domikRouter

    /** Opens the screen for the next piece of data that [track] lacks; with none left, [interaction] registers it. */
    fun proceed(track: LiteTrack, interaction: RegisterLiteInteraction) {
        if (!showNext(track)) interaction.start(track)
    }

    /** Opens the screen for the next piece of data that [track] lacks and the backend uses; false when none is left. */
    fun showNext(track: LiteTrack): Boolean {
        val necessity = track.dataNecessity ?: return false
        val (tag, create) = when {
            necessity.name != NOT_USED && track.firstName == null ->
                LiteRegUsernameInputFragment.className to { LiteRegUsernameInputFragment() as Fragment }
            necessity.phone != NOT_USED && track.phoneNumber == null -> LiteRegPhoneNumberFragment.TAG to { LiteRegPhoneNumberFragment() }
            necessity.password != NOT_USED && track.password == null -> LiteRegChoosePasswordFragment.TAG to { LiteRegChoosePasswordFragment() }
            else -> return false
        }
        domikRouter.showFragmentEvent.postValue(ShowFragmentInfo({ BaseDomikFragment.baseNewInstance(track, create) }, tag, true))
        return true
    }

    fun finishRegistration(track: LiteTrack, result: DomikResult) = domikRouter.finishAuth(track.toAuthTrack(), result)

    private companion object {
        val NOT_USED = LiteDataNecessityState.NOT_USED
    }
}
