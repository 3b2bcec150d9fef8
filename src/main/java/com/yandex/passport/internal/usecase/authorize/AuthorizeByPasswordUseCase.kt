/*
 * Logs in with a password within an existing track and returns the resulting MasterAccount. It
 * first looks up client credentials for the chosen environment. It then sends the password request
 * and, only on success, passes the response with the same environment and analytics tag to
 * ProcessAuthorizationResultUseCase. The work runs on the computation dispatcher given to
 * SuspendUseCase, and PasswordParams prints the password as *** when turned into a string.
 */
package com.yandex.passport.internal.usecase.authorize

import com.yandex.passport.api.exception.PassportCredentialsNotFoundException
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.usecase.ProcessAuthorizationResultUseCase
import usecase.SuspendUseCase

/**
 * Авторизует аккаунт и возвращает [MasterAccount].
 *
 * Параметр clientId запрашивается у [PassportProperties]
 */
internal class AuthorizeByPasswordUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val processAuthorizationResultUseCase: ProcessAuthorizationResultUseCase,
    private val passwordRequest: AuthorizeByPasswordRequest,
    private val properties: PassportProperties
) : SuspendUseCase<AuthorizeByPasswordUseCase.PasswordParams, MasterAccount>(coroutineDispatchers.computation) {

    override suspend fun run(
        params: PasswordParams
    ): Result<MasterAccount> {
        val environment = params.environment
        // If credentials are missing, this throws PassportCredentialsNotFoundException instead of
        // returning a failed Result, and no network request is sent.
        val clientCredentials = properties.getClientCredentials(environment)
            ?: throw PassportCredentialsNotFoundException(environment)

        // clientId comes from the properties rather than the caller. source is the string value of
        // the analytics tag, so the same tag reaches both the backend and result processing.
        val passwordParams = AuthorizeByPasswordRequest.Params(
            environment = environment,
            trackId = params.trackId,
            password = params.password,
            avatarUrl = params.avatarUrl,
            captchaAnswer = params.captchaAnswer,
            clientId = clientCredentials.clientId,
            source = params.analyticFromValue.value
        )
        // map runs the processing step only on a successful response, and a failed request passes
        // through as the same failure. An exception thrown inside the transform is not caught by
        // map and propagates to the caller.
        return passwordRequest.execute(passwordParams).map { passwordResponse ->
            processAuthorizationResultUseCase.execute(
                ProcessAuthorizationResultUseCase.AuthorizationResultParams(
                    environment = params.environment,
                    response = passwordResponse,
                    analyticsFromValue = params.analyticFromValue,
                )
            )
        }
    }

    /**
     * avatarUrl and captchaAnswer may be null and are forwarded unchanged; trackId must refer to a
     * track started earlier.
     */
    data class PasswordParams(
        val environment: Environment,
        val trackId: String,
        val password: String,
        val avatarUrl: String?,
        val captchaAnswer: String?,
        val analyticFromValue: AnalyticsFromValue,
    ) {
        // String form uses the short "Params" prefix
        override fun toString(): String =
            "Params(environment=$environment, trackId=$trackId, password=***, avatarUrl=$avatarUrl, " +
                "captchaAnswer=$captchaAnswer, analyticFromValue=$analyticFromValue)"
    }
}
