package com.yandex.passport.internal.ui.domik.password

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The password screen's model: checks the password on the track's backend and ends the sign-in. */
class PasswordViewModel(private val domikLoginHelper: DomikLoginHelper, private val domikRouter: DomikRouter) : BaseDomikViewModel() {

    /** The error the screen was opened with, or that a check gave. */
    val errorCodeEvent: MutableLiveData<EventError> get() = errors

    /** A magic link was asked for the track; the lite sign-in goes on from it. */
    val showMagicLinkEvent = EmittingLiveData<LiteTrack>()

    fun authorizeByPassword(track: AuthTrack) {
        progressState.value = true
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { domikLoginHelper.authorizeByPassword(track, null).getOrThrow() }
            }
            progressState.value = false
            result.fold(
                { domikRouter.finishAuth(track, it) },
                { errors.value = errorMapper.map(it) },
            )
        }
    }

    /** The backend of this SDK offers no sign-in code by SMS: the screen shows so. */
    fun authorizeBySms(track: AuthTrack) = unavailable(track)

    /** Restoring a phone-only account goes through SMS, which this SDK's backend does not offer. */
    fun restoreNeoPhonish(track: AuthTrack) = unavailable(track)

    /** Signing in with a web session's cookie needs the backend's cookie exchange, which it does not offer. */
    @Suppress("UNUSED_PARAMETER")
    fun authorizeByCookie(track: AuthTrack, cookie: Cookie) = unavailable(track)

    @Suppress("UNUSED_PARAMETER")
    private fun unavailable(track: AuthTrack) {
        errors.value = EventError(EventError.UNAVAILABLE)
    }

    /** Live data whose values are handed on as they come. */
    class EmittingLiveData<T> : MutableLiveData<T>() {
        fun emit(value: T) = postValue(value)
    }
}
