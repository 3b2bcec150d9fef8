/*
 * Starts registration of an account that signed in through a social login. It picks a suggested
 * language, asks the backend to start registration with the track's master token, and then either
 * stops early or fills the track with the new track id, state, name, suggested logins and country.
 * The track is rebuilt by copy after each step, so later steps read the values set by earlier
 * ones. The language and country lookups fall back to device values on error, while a failed start
 * or login-suggestion request ends the call with a failed Result.
 */
package com.yandex.passport.internal.usecase

import android.text.TextUtils
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.network.backend.requests.LoginSuggestionsRequest
import com.yandex.passport.internal.network.backend.requests.SocialRegistrationStartRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.FailedResponseException
import com.yandex.passport.internal.network.response.SocialRegistrationResponse
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.domik.social.SocialRegistrationTrack
import logging.Log2
import java.util.Locale

internal class SocialRegistrationStartUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val clientChooser: ClientChooser,
    private val errors: ErrorMapper,
    private val contextUtils: ContextUtils,
    private val suggestedLanguageUseCase: SuggestedLanguageUseCase,
    private val countrySuggestionUseCase: CountrySuggestionUseCase,
    private val loginSuggestionsRequest: LoginSuggestionsRequest,
    private val socialRegistrationStartRequest: SocialRegistrationStartRequest,
) : BaseUseCase<SocialRegistrationStartUseCase.Params, SocialRegistrationStartUseCase.Outcome>(coroutineDispatchers.io) {

    /**
     * Carries the track to start from; start never changes it but returns a rebuilt copy inside
     * the Outcome.
     */
    data class Params(val socialRegistrationTrack: SocialRegistrationTrack)

    override suspend fun run(params: Params): Result<Outcome> = CloseableScope().use {
        val result = start(params)
        // A failed result is handed to the shared error handling, then returned as it is
        result.exceptionOrNull()?.let { error -> BaseUseCase.handleError(this, errors, error) }
        result
    }

    suspend fun start(params: Params): Result<Outcome> {
        val track = params.socialRegistrationTrack
        val environment = track.environment
        clientChooser.getBackendClient(environment)
        var socialRegistrationTrack = track

        // A failed language lookup does not stop registration: the error is logged at debug level
        // and the language from contextUtils is used instead.
        val suggestedLanguage = try {
            suggestedLanguageUseCase.a(SuggestedLanguageUseCase.Params(environment, null)).getOrThrow()
        } catch (e: Exception) {
            if (Log2.isEnabled()) {
                Log2.log(LogLevel.DEBUG, null, "Failed to receive suggested language", e)
            }
            contextUtils.getLanguage()
        }
        socialRegistrationTrack = socialRegistrationTrack.copy(suggestedLanguage = suggestedLanguage)

        // Any exception from building the params, including one from requireMasterToken, or from
        // the request itself ends start with that failure, and the copied language is dropped with
        // it.
        val response = try {
            socialRegistrationStartRequest.a(
                SocialRegistrationStartRequest.Params(environment, socialRegistrationTrack.requireMasterToken(), suggestedLanguage)
            ).getOrThrow()
        } catch (e: Exception) {
            return Result.failure(e)
        }

        // This check runs before the ACCOUNT_STATES check, so a matching response returns
        // RegNotRequired with only the suggested language applied, leaving trackId and
        // accountState as they were.
        if (response.accountState == "") {
            return Result.success(Outcome.RegNotRequired(socialRegistrationTrack))
        }
        if (!SocialRegistrationResponse.ACCOUNT_STATES.contains(response.accountState)) {
            return Result.failure(FailedResponseException("unknown_state_complete_reg"))
        }
        // The new trackId is stored before the country request, which reads it from the track.
        socialRegistrationTrack = socialRegistrationTrack.copy(trackId = response.trackId)
        socialRegistrationTrack = socialRegistrationTrack.copy(accountState = response.accountState)

        // TextUtils.isEmpty treats null and "" alike, so logins are fetched only when the backend
        // returned both names; otherwise the track keeps its existing name and logins.
        if (
            !TextUtils.isEmpty(response.firstName) &&
            !TextUtils.isEmpty(response.lastName)
        ) {
            // Unlike the language and country lookups, a failure here has no fallback and fails
            // the whole start.
            try {
                val logins = loginSuggestionsRequest.a(
                    LoginSuggestionsRequest.Params(
                        environment,
                        response.trackId,
                        token = null,
                        language = suggestedLanguage,
                        firstName = response.firstName,
                        lastName = response.lastName
                    )
                ).getOrThrow()
                socialRegistrationTrack = socialRegistrationTrack
                    .withName(response.firstName, response.lastName)
                    .withSuggestedLogins(logins.logins)
            } catch (e: Exception) {
                return Result.failure(e)
            }
        }

        // On error the country of the default Locale is used after logging at error level, so
        // registration still reaches Success.
        val country = try {
            countrySuggestionUseCase.a(
                CountrySuggestionUseCase.Params(socialRegistrationTrack.environment, socialRegistrationTrack.trackId)
            ).getOrThrow()
        } catch (e: Exception) {
            if (Log2.isEnabled()) {
                Log2.log(LogLevel.ERROR, null, "Error loading country suggestion", e)
            }
            Locale.getDefault().country
        }
        socialRegistrationTrack = socialRegistrationTrack.withCountry(country)

        return Result.success(Outcome.Success(socialRegistrationTrack))
    }


    /**
     * Both cases carry the updated track; RegNotRequired holds only the language change.
     */
    sealed class Outcome {
        data class Success(val socialRegistrationTrack: SocialRegistrationTrack) : Outcome()
        data class RegNotRequired(val socialRegistrationTrack: SocialRegistrationTrack) : Outcome()
    }

}
