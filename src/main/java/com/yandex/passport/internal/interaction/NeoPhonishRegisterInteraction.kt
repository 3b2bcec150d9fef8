/*
 * Runs a phone registration for a registration track on the interaction's scope, with the network
 * call on the IO dispatcher and the outcome delivered back in the scope's context.
 */
package com.yandex.passport.internal.interaction

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.RegTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Registers an account by the track's confirmed phone with the names it carries; the account goes to [onAccountRegistered], a refusal to [domikBaseComponent]. */
class NeoPhonishRegisterInteraction(
    private val loginHelper: DomikLoginHelper,
    private val domikBaseComponent: MutableLiveData<EventError>,
    private val onAccountRegistered: (RegTrack, DomikResult) -> Unit,
) : Interaction() {

    /**
     * scope is lateinit in Interaction, so it must be set before this call.
     */
    fun register(track: RegTrack) {
        scope.launch {
            // Any throw from the helper becomes a failure that ErrorMapper turns into an event for
            // the screen.
            runCatching {
                withContext(Dispatchers.IO) {
                    // Only the environment, names, phone number and mailing choice go to the
                    // backend; the track itself is passed on unchanged.
                    loginHelper.registerByPhone(
                        track.environment, track.firstName, track.lastName, track.phoneNumber,
                        AnalyticsFromValue.phonishRegistration, track.unsubscribeMailing,
                    )
                }
            }.fold({ onAccountRegistered(track, it) }, { domikBaseComponent.value = ErrorMapper().map(it) })
        }
    }
}
