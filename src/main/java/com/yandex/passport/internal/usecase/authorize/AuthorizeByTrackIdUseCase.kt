/*
 * Exchanges a track id for a master token through GetMasterTokenByTrackIdRequest, and supplies
 * this as getMasterToken to BaseAuthorizeByMasterTokenUseCase. Each attempt is reported to
 * AuthReporter under the "by_track_id" label: a start event, then exactly one success or error
 * event. TrackIdParams takes its environment from the track itself, so callers cannot give a
 * mismatched one.
 */
package com.yandex.passport.internal.usecase.authorize

import com.yandex.passport.api.PassportSocialProviderCode
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.TrackId
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.token.GetMasterTokenByTrackIdRequest
import com.yandex.passport.internal.report.reporters.AuthReporter
import com.yandex.passport.internal.usecase.FetchAndSaveMasterAccountUseCase

/**
 * Авторизует аккаунт по треку и возвращает [MasterToken].
 */
internal class AuthorizeByTrackIdUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    fetchMasterAccountUseCase: FetchAndSaveMasterAccountUseCase,
    private val trackIdRequest: GetMasterTokenByTrackIdRequest,
    private val reporter: AuthReporter
) : BaseAuthorizeByMasterTokenUseCase<AuthorizeByTrackIdUseCase.TrackIdParams>(coroutineDispatchers, fetchMasterAccountUseCase) {

    override suspend fun getMasterToken(params: TrackIdParams): Result<MasterToken> {
        // The start is reported before the request, so attempts that later fail are still
        // recorded.
        reporter.reportStart(params.trackId.value, "by_track_id")
        // The environment comes from the track id, so the request always targets the environment
        // the track belongs to.
        val trackIdParams = GetMasterTokenByTrackIdRequest.Params(params.trackId.environment, params.trackId.value)
        val request = trackIdRequest.execute(trackIdParams)
        // The message goes through toString, so an exception with a null message is reported as
        // the text "null".
        request.onFailure { reporter.reportError(params.trackId.value, "by_track_id", it.message.toString()) }
        request.onSuccess { reporter.reportSuccess(params.trackId.value, "by_track_id") }
        // Reporting only observes the Result, so the caller gets the request's outcome unchanged.
        return request
    }

    /**
     * socialCode defaults to null and is not sent with the request.
     */
    data class TrackIdParams(
        val trackId: TrackId,
        val socialCode: PassportSocialProviderCode? = null,
    ) : AuthorizeParams {
        /**
         * This is derived on each access rather than stored, so it cannot disagree with trackId.
         */
        override val environment: Environment get() = trackId.environment

        /**
         * Always null, so track-id logins never name an existing uid.
         */
        override val reloginUid: Uid? get() = null

        override val analyticsFromValue: AnalyticsFromValue get() = AnalyticsFromValue.AUTHORIZE_BY_TRACK_ID

        // String form uses the short "Params" prefix
        override fun toString(): String = "Params(trackId=$trackId, socialCode=$socialCode)"
    }
}
