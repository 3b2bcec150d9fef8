package com.yandex.passport.internal.helper

import com.yandex.passport.api.exception.PassportCredentialsNotFoundException
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.network.backend.JavaUseCaseExecutor
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.AuthorizationResponse
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.UnsubscribeMailingStatus
import com.yandex.passport.internal.usecase.RegisterPhonishUseCase

/**
 * properties supplies per-environment client credentials and loginController stores every account
 * this helper produces.
 */
class DomikLoginHelper internal constructor(
    private val clientChooser: ClientChooser,
    private val properties: PassportProperties,
    private val loginController: LoginController,
    private val authorizeByPasswordRequest: AuthorizeByPasswordRequest,
    private val registerPhonishUseCase: RegisterPhonishUseCase,
) {

    /**
     * Unpacks an AuthTrack into the arguments of the overload below, so both password paths share
     * one request and conversion.
     */
    suspend fun authorizeByPassword(currentTrack: AuthTrack, captcha: String?): Result<DomikResult> {
        val environment = currentTrack.environment
        val track = currentTrack.requireTrackId()
        // A track without a password sends an empty string, not null.
        val password = currentTrack.password.orEmpty()
        val uid = currentTrack.uid
        // The analytics value combines the track's analyticsFrom with the source set in the
        // track's own properties.
        val analyticsParams = currentTrack.analyticsFrom.toAnalyticsFromValue(currentTrack.properties.source)

        return authorizeByPassword(
            environment,
            track,
            password,
            uid,
            analyticsParams,
            captcha
        )
    }

    /**
     * Request failures come back inside the Result, but missing credentials throw from
     * getCredentials before any request is made.
     */
    suspend fun authorizeByPassword(
        environment: Environment,
        trackId: String,
        password: String,
        uid: String?,
        analyticsParams: AnalyticsFromValue,
        captcha: String?
    ): Result<DomikResult> {
        // Only clientId from the credentials and fromValue from the analytics value go into the
        // request parameters.
        val clientCredentials = getCredentials(properties, environment)

        val result = authorizeByPasswordRequest.execute(
            AuthorizeByPasswordRequest.Params(
                environment,
                trackId,
                password,
                uid,
                captcha,
                clientCredentials.clientId,
                analyticsParams.fromValue
            )
        )

        // A failed request result is passed on unchanged.
        return result.map { authorizationResponse ->
            toDomikResult(
                environment,
                authorizationResponse,
                null,
                analyticsParams,
            )
        }
    }

    /**
     * Blocking path that returns DomikResult directly, so anything the backend call throws reaches
     * the caller instead of being wrapped in a Result.
     */
    fun authorizeByToken(
        environment: Environment,
        login: String?,
        masterToken: String?,
        uid: String?,
        trackId: String?,
        analyticFromValue: AnalyticsFromValue,
    ): DomikResult {
        val clientCredentials = getCredentials(properties, environment)
        // Same client as the private getBackendClient helper returns.
        val authorizationResponse = clientChooser.getBackendClient(environment)
            .authorizeByToken(trackId, login, masterToken, uid, clientCredentials)
        return toDomikResult(
            environment,
            authorizationResponse,
            null,
            analyticFromValue,
        )
    }

    /**
     * The analytics value is fixed to accountRegistration whatever the caller's flow.
     */
    fun registerAccount(
        environment: Environment,
        login: String?,
        firstName: String?,
        lastName: String?,
        password: String?,
        unsubscribeMailing: UnsubscribeMailingStatus
    ): DomikResult {
        val clientCredentials = getCredentials(properties, environment)

        // The backend's argument order differs from this method's: credentials come second, then
        // lastName and password, with firstName after them, so keep the order when editing.
        val authorizationResponse =
            getBackendClient(environment)
                .registerAccount(
                    login,
                    clientCredentials,
                    lastName,
                    password,
                    firstName,
                    unsubscribeMailing
                )
        return toDomikResult(
            environment,
            authorizationResponse,
            null,
            AnalyticsFromValue.accountRegistration
        )
    }

    /**
     * Unlike registerAccount, the caller chooses the analytics value recorded for this
     * registration.
     */
    fun registerByPhone(
        environment: Environment,
        firstName: String?,
        lastName: String?,
        phone: String?,
        analyticFromValue: AnalyticsFromValue,
        unsubscribeMailing: UnsubscribeMailingStatus
    ): DomikResult {
        val clientCredentials = getCredentials(properties, environment)
        val authorizationResponse = clientChooser.getBackendClient(environment)
            .registerByPhone(firstName, lastName, phone, clientCredentials, unsubscribeMailing)
        return toDomikResult(
            environment,
            authorizationResponse,
            null,
            analyticFromValue
        )
    }

    /** Registers a lite account for the track's login with the names, password and confirmed phone that it carries. */
    fun registerLite(track: LiteTrack): DomikResult {
        val clientCredentials = getCredentials(properties, track.environment)
        val authorizationResponse = getBackendClient(track.environment).registerLite(
            track.requireTrackId(), track.firstName, track.lastName, track.password, track.phoneNumber, clientCredentials, track.unsubscribeMailing
        )
        // Records the flow as liteRegistration, whereas the magic-link sign-in below uses
        // LITE_TRACK.
        return toDomikResult(track.environment, authorizationResponse, null, AnalyticsFromValue.liteRegistration)
    }

    /** Signs in the account of a lite track whose mailed link was opened. */
    fun authorizeByMagicLink(track: LiteTrack): DomikResult {
        val clientCredentials = getCredentials(properties, track.environment)
        val authorizationResponse = getBackendClient(track.environment).authorizeByMagicLink(track.requireTrackId(), clientCredentials)
        return toDomikResult(track.environment, authorizationResponse, null, AnalyticsFromValue.LITE_TRACK)
    }

    /** Signs in the account a registration track chose, by the phone confirmed on the track. */
    fun authorizeNeoPhonish(track: RegTrack): DomikResult {
        val clientCredentials = getCredentials(properties, track.environment)
        // selectedUid is asserted non-null, so a track with no chosen account throws
        // NullPointerException here.
        val authorizationResponse = getBackendClient(track.environment).authorizeNeoPhonish(track.requireTrackId(), track.selectedUid!!, clientCredentials)
        return toDomikResult(track.environment, authorizationResponse, null, AnalyticsFromValue.phonishRegistration)
    }

    /**
     * The only flow that passes a suggestedVisibleLogin on to addAccount; every other flow passes
     * null.
     */
    fun registerPhonish(
        environment: Environment,
        uid: String?,
        suggestedVisibleLogin: String?
    ): DomikResult {
        // As in the password request, the use case receives only the clientId rather than the full
        // credentials.
        val clientCredentials = getCredentials(properties, environment)
        // The result of execute is cast to AuthorizationResponse; any other type throws
        // ClassCastException here.
        val authorizationResponse = JavaUseCaseExecutor.execute(
            registerPhonishUseCase,
            RegisterPhonishUseCase.Params(
                environment,
                uid,
                clientCredentials.clientId
            )
        )
                as AuthorizationResponse
        return toDomikResult(
            environment,
            authorizationResponse,
            suggestedVisibleLogin,
            AnalyticsFromValue.phonishRegistration
        )
    }

    /**
     * isPortal selects which variant of the email-registration analytics value is recorded,
     * through forPortal.
     */
    fun registerByEmail(
        environment: Environment,
        login: String?,
        firstName: String?,
        lastName: String?,
        password: String?,
        language: String?,
        isPortal: Boolean,
        unsubscribeMailing: UnsubscribeMailingStatus
    ): DomikResult {
        val clientCredentials = getCredentials(properties, environment)
        val authorizationResponse =
            getBackendClient(environment).registerByEmail(
                login, firstName, lastName, password, language,
                clientCredentials, unsubscribeMailing
            )
        return toDomikResult(
            environment, authorizationResponse,
            null, AnalyticsFromValue.emailRegistration.forPortal(isPortal)
        )
    }

    private fun getBackendClient(environment: Environment) =
        clientChooser.getBackendClient(environment)

    /**
     * Looked up fresh on every call; a null result for the environment becomes
     * PassportCredentialsNotFoundException, so no backend call happens without credentials.
     */
    private fun getCredentials(
        properties: PassportProperties,
        environment: Environment
    ) = properties.getClientCredentials(environment)
        ?: throw PassportCredentialsNotFoundException(environment)

    /**
     * Arguments are evaluated in order, so addAccount stores the account before loginAction is
     * asserted non-null. An analytics value without a login action therefore throws
     * NullPointerException after the account has already been added.
     */
    private fun toDomikResult(
        environment: Environment,
        authorizationResponse: AuthorizationResponse,
        suggestedVisibleLogin: String?,
        analyticsParams: AnalyticsFromValue,
    ) = DomikResult.create(
        loginController.addAccount(
            environment,
            authorizationResponse,
            suggestedVisibleLogin,
            analyticsParams,
        ),
        authorizationResponse.clientToken,
        analyticsParams.loginAction!!,
    )

}
