package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.network.backend.requests.LoginSuggestionsRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.RegTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Asks the backend which accounts hold the track's confirmed phone under its names; they go to [onSuggestions], a refusal to [errors]. */
class SuggestionInteraction(
    private val clientChooser: ClientChooser,
    /** For the logins a portal registration may choose from; that screen is not this program's. */
    @Suppress("unused") private val loginSuggestionsRequest: LoginSuggestionsRequest,
    private val errors: MutableLiveData<EventError>,
    private val onSuggestions: (RegTrack, AccountSuggestResult) -> Unit,
) : Interaction() {

    fun requestSuggestions(track: RegTrack) {
        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    clientChooser.getBackendClient(track.environment).suggestAccounts(track.requireTrackId(), track.firstName, track.lastName)
                }
            }.fold({ onSuggestions(track, it) }, { errors.value = ErrorMapper().map(it) })
        }
    }
}
