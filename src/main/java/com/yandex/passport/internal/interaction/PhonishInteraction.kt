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

/** Registers a phonish account (the confirmed phone and nothing more) on a track; the account goes to [onSuccess], a refusal to [errors]. */
class PhonishInteraction(
    private val domikLoginHelper: DomikLoginHelper,
    private val errors: MutableLiveData<EventError>,
    private val onSuccess: (RegTrack, DomikResult) -> Unit,
) : Interaction() {

    fun register(track: RegTrack) {
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { domikLoginHelper.registerPhonish(track.environment, track.requireTrackId(), null) } }
                .fold({ onSuccess(track, it) }, { errors.value = ErrorMapper().map(it) })
        }
    }
}
