/*
 * Requests an SMS confirmation code for a track and reports every outcome through the callbacks in
 * Params, so run returns Unit. request wraps the work in onProgress(true) and onProgress(false),
 * then settles a language and a country before sending. A failed language lookup falls back to the
 * device language, while a failed country lookup reports an error and stops. The send result picks
 * onPhoneConfirmed or onSmsRequested, and a failed send goes to onError.
 */
package com.yandex.passport.internal.usecase

import com.dorvivex.darkside.cookies.domain.UseCase
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.entities.ConfirmMethod
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.BaseTrack

class RequestSmsUseCase<T : BaseTrack> internal constructor(
    private val smsCodeSendingUseCase: SmsCodeSendingUseCase,
    private val contextUtils: ContextUtils,
    private val errors: ErrorMapper,
    private val suggestedLanguageUseCase: SuggestedLanguageUseCase,
    private val countrySuggestionUseCase: CountrySuggestionUseCase,
    coroutineDispatchers: CoroutineDispatchers,
) : UseCase<RequestSmsUseCase.Params<T>, Unit>(coroutineDispatchers.io) {
    override suspend fun run(params: Params<T>) {
        request(params)
    }

    suspend fun request(params: Params<T>) {
        params.onProgress(true)
        // Without a suggested language the device language is used.
        val language = try {
            suggestedLanguageUseCase.execute(
                SuggestedLanguageUseCase.Params(params.track.environment, params.track.requireTrackId())
            ).getOrThrow()
        } catch (e: Exception) {
            contextUtils.getLanguage()
        }
        // A country given in params skips the suggestion request entirely.
        val country = try {
            params.country ?: countrySuggestionUseCase.execute(
                CountrySuggestionUseCase.Params(
                    params.track.environment,
                    params.track.trackId
                )
            ).getOrThrow()
        } catch (e: Exception) {
            params.onError(errors.map(e))
            params.onProgress(false)
            // Returning here skips the send; onProgress(false) is called first so progress is not
            // left on.
            return
        }
        // With authBySms true the phone number is sent as null and the flag is passed along;
        // otherwise the track's number is sent.
        smsCodeSendingUseCase.execute(
            SmsCodeSendingUseCase.Params(
                params.track.environment,
                params.track.requireTrackId(),
                if (params.authBySms) null else params.track.phoneNumber,
                language,
                country,
                ConfirmMethod.BY_SMS,
                params.authBySms
            )
        ).onSuccess {
            // A result already marked confirmed skips code entry and goes straight to
            // onPhoneConfirmed.
            if (it.isConfirmed) {
                params.onPhoneConfirmed(params.track)
            } else {
                params.onSmsRequested(params.track, it)
            }
        }.onFailure {
            params.onError(errors.map(it))
        }
        params.onProgress(false)
    }

    data class Params<T : BaseTrack>(
        val track: T,
        val country: String?,
        val authBySms: Boolean,
        val onSmsRequested: (T, PhoneConfirmationResult) -> Unit,
        val onPhoneConfirmed: (T) -> Unit,
        val onError: (EventError) -> Unit,
        val onProgress: (Boolean) -> Unit,
    ) {
        /**
         * Defaults authBySms to false, so the track's phone number is sent.
         */
        constructor(
            track: T,
            country: String?,
            onSmsRequested: (T, PhoneConfirmationResult) -> Unit,
            onPhoneConfirmed: (T) -> Unit,
            onError: (EventError) -> Unit,
            onProgress: (Boolean) -> Unit,
        ) : this(track, country, false, onSmsRequested, onPhoneConfirmed, onError, onProgress)
    }
}
