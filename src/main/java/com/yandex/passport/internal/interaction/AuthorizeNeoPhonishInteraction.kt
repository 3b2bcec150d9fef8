package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.network.exception.BackendErrorException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Signs in the account [authorize] names, found for the track's phone: it goes to [onAuthorized]; where the backend
 * wants the phone confirmed on the track first, the track (with the account chosen) goes to [onSmsRequested].
 */
class AuthorizeNeoPhonishInteraction(
    private val loginHelper: DomikLoginHelper,
    private val domikBaseComponent: MutableLiveData<EventError>,
    private val onAuthorized: (RegTrack, DomikResult) -> Unit,
    private val onSmsRequested: (RegTrack) -> Unit,
) : Interaction() {

    fun authorize(track: RegTrack, uid: Long) {
        val chosen = track.copy(selectedUid = uid)
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { loginHelper.authorizeNeoPhonish(chosen) } }.fold({ onAuthorized(chosen, it) }) {
                if ((it as? BackendErrorException)?.backendError == BackendError.PHONE_NOT_CONFIRMED) onSmsRequested(chosen)
                else domikBaseComponent.value = ErrorMapper().map(it)
            }
        }
    }
}
