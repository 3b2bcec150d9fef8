package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.RegTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers a full account with the login and password chosen and the track's names; the account goes to
 * [onAccountRegistered], an empty password or the backend's refusal to [errors].
 */
class PasswordValidationInteraction(
    private val loginHelper: DomikLoginHelper,
    private val errors: MutableLiveData<EventError>,
    private val onAccountRegistered: (RegTrack, DomikResult) -> Unit,
) : Interaction() {

    fun register(track: RegTrack, login: String, password: String) {
        if (password.isEmpty()) {
            errors.value = EventError("password.empty")
            return
        }
        val chosen = track.copy(login = login)
        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    loginHelper.registerAccount(chosen.environment, login, chosen.firstName, chosen.lastName, password, chosen.unsubscribeMailing)
                }
            }.fold({ onAccountRegistered(chosen, it) }, { errors.value = ErrorMapper().map(it) })
        }
    }
}
