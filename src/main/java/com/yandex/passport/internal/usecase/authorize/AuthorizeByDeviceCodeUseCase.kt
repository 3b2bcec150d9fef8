/*
 * Gets a master token by exchanging a device code through GetMasterTokenByDeviceCodeRequest. It
 * passes this step to BaseAuthorizeByMasterTokenUseCase as getMasterToken, together with the
 * dispatchers and the account fetch-and-save use case. DeviceCodeParams fills in the fixed values
 * the base params contract needs.
 */
package com.yandex.passport.internal.usecase.authorize

import com.yandex.passport.api.PassportSocialProviderCode
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.requests.token.GetMasterTokenByDeviceCodeRequest
import com.yandex.passport.internal.usecase.FetchAndSaveMasterAccountUseCase

/**
 * Авторизует аккаунт и возвращает [MasterToken].
 */
internal class AuthorizeByDeviceCodeUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    fetchMasterAccountUseCase: FetchAndSaveMasterAccountUseCase,
    private val masterTokenRequest: GetMasterTokenByDeviceCodeRequest,
) : BaseAuthorizeByMasterTokenUseCase<AuthorizeByDeviceCodeUseCase.DeviceCodeParams>(coroutineDispatchers, fetchMasterAccountUseCase) {

    /**
     * Only environment and deviceCode go into the request, so socialCode has no effect here; the
     * request's Result comes back unchanged, with any failure inside it.
     */
    override suspend fun getMasterToken(params: DeviceCodeParams): Result<MasterToken> =
        masterTokenRequest.execute(GetMasterTokenByDeviceCodeRequest.DeviceCodeRequestParams(params.environment, params.deviceCode))

    /**
     * socialCode defaults to null and is kept only as data.
     */
    data class DeviceCodeParams(
        val deviceCode: String,
        override val environment: Environment,
        val socialCode: PassportSocialProviderCode? = null,
    ) : AuthorizeParams {

        // Always null, so this params type never names an existing uid.
        override val reloginUid: Uid? get() = null

        // Fixed to DEVICE_CODE whatever the input, so every login through this path gets the same
        // analytics tag.
        override val analyticsFromValue: AnalyticsFromValue get() = AnalyticsFromValue.DEVICE_CODE

        // String form uses the short "Params" prefix
        override fun toString(): String =
            "Params(deviceCode=$deviceCode, environment=$environment, socialCode=$socialCode)"
    }
}
