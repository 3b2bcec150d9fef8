/*
 * Answers the sloth module's URL requests by converting its common uid and environment types into
 * passport ones and handing each request to the matching use case. Every method is a single
 * suspend call whose Result comes straight from that use case, with no error handling or state of
 * its own in this class.
 */
package com.yandex.passport.internal.sloth

import com.yandex.passport.common.account.CommonEnvironment
import com.yandex.passport.common.account.CommonUid
import com.yandex.passport.common.url.CommonUrl
import com.yandex.passport.internal.usecase.AuthQrUrlUseCase
import com.yandex.passport.internal.usecase.GetAuthorizationUrlUseCase
import com.yandex.passport.internal.usecase.ScopeUrlUseCase
import com.yandex.passport.internal.usecase.ShowAuthCodeUrlUseCase
import com.yandex.passport.internal.usecase.UserMenuUrlUseCase
import com.yandex.passport.sloth.data.SlothVariant
import com.yandex.passport.sloth.dependencies.SlothUrlProvider
import java.util.Locale

/**
 * Auth QR, auth code and user menu requests go through the Retrying variants of their use cases,
 * while authorization and scope URLs use the plain ones.
 */
internal class SlothUrlProviderImpl(
    private val getAuthorizationUrlUseCase: GetAuthorizationUrlUseCase,
    private val authQrRetryingUseCase: AuthQrUrlUseCase.Retrying,
    private val showAuthCodeRetryingUseCase: ShowAuthCodeUrlUseCase.Retrying,
    private val scopeUrlUseCase: ScopeUrlUseCase,
    private val userMenuUrlUseCase: UserMenuUrlUseCase.Retrying
) : SlothUrlProvider {
    /**
     * The uid may be null here and is still passed through toPassportUid; locale and domain go
     * into the params unchanged.
     */
    override suspend fun getAuthorizationUrl(
        uid: CommonUid?,
        locale: Locale,
        domain: String?
    ): Result<CommonUrl> =
        getAuthorizationUrlUseCase(
            GetAuthorizationUrlUseCase.Params(uid.toPassportUid(), locale, domain)
        )

    /**
     * Only uid, clientId, responseType, forceConfirm and callerAppId are read from the AuthSdk
     * variant to build the scope URL params.
     */
    override suspend fun getAuthSdkUrl(authSdk: SlothVariant.AuthSdk): Result<CommonUrl> =
        scopeUrlUseCase(
            ScopeUrlUseCase.ScopeUrlParams(
                uid = authSdk.uid.toPassportUid(),
                clientId = authSdk.clientId,
                responseType = authSdk.responseType,
                forceConfirm = authSdk.forceConfirm,
                callerAppId = authSdk.callerAppId
            )
        )

    /**
     * The return type is inferred from the retrying use case call, unlike the sibling methods,
     * which declare Result<CommonUrl>.
     */
    override suspend fun getAuthCodeUrl(uuid: String, uid: CommonUid) =
        showAuthCodeRetryingUseCase(
            ShowAuthCodeUrlUseCase.Params(uuid, uid.toPassportUid())
        )

    /**
     * The uid arrives as a plain String and is forwarded unconverted; only the environment is
     * mapped to its passport form.
     */
    override suspend fun getUserMenuUrl(environment: CommonEnvironment, uid: String): Result<CommonUrl> =
        userMenuUrlUseCase(
            UserMenuUrlUseCase.UserAvatarQueryUser(
                environment.toPassportEnvironment(), uid
            )
        )

    /**
     * Takes the same uuid plus converted uid as getAuthCodeUrl, but routes them to the auth QR use
     * case.
     */
    override suspend fun getAuthQrUrl(uuid: String, uid: CommonUid): Result<CommonUrl> =
        authQrRetryingUseCase(
            AuthQrUrlUseCase.Params(uuid, uid.toPassportUid())
        )
}
