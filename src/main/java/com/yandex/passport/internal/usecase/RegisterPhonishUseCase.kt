/*
 * Registers a phonish account for a track by calling the backend request and turning its result
 * into an AuthorizationResponse; the base class is handed the IO dispatcher. A failed request
 * stays a failure, since Result.map only transforms a success. On success the raw master token is
 * wrapped, and the client token, if any, is paired with the caller's clientId.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.network.backend.requests.RegisterPhonishRequest
import com.yandex.passport.internal.network.response.AuthorizationResponse
import domain.SuspendUseCase

internal class RegisterPhonishUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val registerPhonishRequest: RegisterPhonishRequest
) : SuspendUseCase<RegisterPhonishUseCase.Params, AuthorizationResponse>(coroutineDispatchers.io) {
    override suspend fun run(params: Params): Result<AuthorizationResponse> =
        registerPhonishRequest.execute(
            RegisterPhonishRequest.Params(params.environment, params.trackId)
        ).map {
            val masterToken = MasterToken.from(it.masterToken)
            // A response without a client token gives a null clientToken rather than a failure.
            val clientToken =
                it.clientToken?.let { token -> ClientToken(token, params.clientId) }
            AuthorizationResponse(
                masterToken = masterToken,
                clientToken = clientToken,
                userInfo = it.userInfo,
            )
        }

    data class Params(
        val environment: Environment,
        val trackId: String?,
        val clientId: String
    )
}
