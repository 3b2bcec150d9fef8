/*
 * Binds a phone number to an account through the backend. startBinding makes sure a track id
 * exists, then fetches a suggested language and country suggestions, starts the binding and
 * returns the updated track with the result. resendSms repeats that flow with the track's stored
 * number. commitCode then confirms the SMS code and needs the track id set by startBinding. In
 * startBinding and commitCode, an InvalidTokenException drops the affected account and is rethrown
 * as FailedResponseException "oauth_token.invalid".
 */
package com.yandex.passport.internal.ui.bind_phone

import android.util.Pair
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.exception.InvalidTokenException
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.FailedResponseException
import com.yandex.passport.internal.network.response.PhoneConfirmationResult.BindPhoneConfirmationResult
import com.yandex.passport.internal.report.reporters.DropPlace
import com.yandex.passport.internal.usecase.CountrySuggestionUseCase
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase
import kotlinx.coroutines.withContext

internal class BindPhoneHelper(
    private val clientChooser: ClientChooser,
    private val accountsRetriever: AccountsRetriever,
    private val accountsUpdater: AccountsUpdater,
    private val suggestedLanguageUseCase: SuggestedLanguageUseCase,
    private val countrySuggestionUseCase: CountrySuggestionUseCase,
    private val coroutineDispatchers: CoroutineDispatchers,
) {

    /**
     * The backend call is made directly on the calling thread with no dispatcher switch, so the
     * caller must not be on the main thread.
     */
    fun commitCode(track: BindPhoneTrack, code: String) {
        try {
            clientChooser.getBackendClient(track.environment)
                .confirmPhoneCode(
                    track.domikResult.masterAccount.masterToken,
                    track.requireTrackId(),
                    code
                )
        } catch (e: InvalidTokenException) {
            // The account is looked up by the uid in the bind properties. If it is no longer
            // stored, nothing is dropped, but the error is still thrown.
            val account = accountsRetriever.retrieve().findAccount(track.bindPhoneProperties.uid)
            if (account != null) {
                accountsUpdater.dropAccount(account, DropPlace.BIND_PHONE_COMMIT)
            }

            throw FailedResponseException("oauth_token.invalid")
        }
    }

    suspend fun resendSms(track: BindPhoneTrack): BindPhoneConfirmationResult {
        val number = track.requirePhoneNumber()
        // Only the result is returned. The refreshed track from startBinding is discarded here.
        return startBinding(track, number).second
    }

    suspend fun startBinding(
        track: BindPhoneTrack,
        number: String,
    ): Pair<BindPhoneTrack, BindPhoneConfirmationResult> {
        // This is a local copy, so a freshly created track id is used by the calls below and ends
        // up in the returned track.
        var bindPhoneTrack = track
        val token = track.domikResult.masterAccount.masterToken
        try {
            val backendClient = clientChooser.getBackendClient(bindPhoneTrack.environment)

            // A track has to exist before the binding can be started
            if (bindPhoneTrack.trackId == null) {
                val newTrackId = withContext(coroutineDispatchers.io) { backendClient.createTrackId() }
                bindPhoneTrack = bindPhoneTrack.copy(trackId = newTrackId)
            }

            // If either use case fails, binding stops with that failure's exception.
            val language = suggestedLanguageUseCase.execute(
                params = SuggestedLanguageUseCase.Params(bindPhoneTrack.environment, bindPhoneTrack.requireTrackId())
            ).getOrThrow()

            val countrySuggestions = countrySuggestionUseCase.execute(
                params = CountrySuggestionUseCase.Params(bindPhoneTrack.environment, bindPhoneTrack.requireTrackId())
            ).getOrThrow()

            val result = withContext(coroutineDispatchers.io) {
                clientChooser.getBackendClient(bindPhoneTrack.environment).startPhoneBinding(
                    token,
                    number,
                    language,
                    countrySuggestions,
                    bindPhoneTrack.requireTrackId()
                )
            }

            // The returned track takes the track id from the result and ends with the phone number
            // the backend reports, which replaces the number passed in.
            val retrack = bindPhoneTrack
                .withPhoneNumber(number)
                .copy(trackId = result.trackId)
                .withPhoneNumber(result.phoneNumber)

            return Pair(retrack, result)
        } catch (e: InvalidTokenException) {
            // Unlike commitCode, this drops the track's master account directly, without looking
            // it up by uid.
            accountsUpdater.dropAccount(bindPhoneTrack.domikResult.masterAccount, DropPlace.BIND_PHONE_SUBMIT)
            throw FailedResponseException("oauth_token.invalid")
        }
    }
}
