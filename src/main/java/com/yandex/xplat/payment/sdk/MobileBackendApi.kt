/*
 * Gives typed calls to the mobile backend. Each method hands its request, a mapper and a retry
 * strategy to NetworkService.performRequest and returns the Promise it yields. The companion
 * create wires the stack. It builds an ordered list of request interceptors (authorization,
 * platform, flag, app id, optional debug header, then caller extras) and feeds it to a
 * NetworkIntermediate. It then attaches an error processor that can drop the current token to the
 * NetworkService. The constructor also accepts any prebuilt NetworkService.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.ApiResponse
import com.yandex.xplat.common.Cancellable
import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.NetworkIntermediate
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.TopupNoticeViewBinding
import mobilebackend.AuthorizationService
import paymentcore.BindSbpTokenRequest
import paymentcore.CheckVerificationRequest
import paymentcore.InitializePaymentRequest
import paymentcore.RawPaymentMethodsRequest
import paymentcore.UnbindSbpTokenRequest
import paymentcore.VerifyBindingRequest
import paymentcore.VerifySbpTokenRequest

class MobileBackendApi(val service: NetworkService) {
    fun fetchFeatureFlags(request: NetworkRequest2): Promise<JsonItem> {
        // Feature flags is the only call here that retries once. Its item goes through
        // CallPermissionUtils.toResult instead of a typed mapper, so the Promise holds plain JSON.
        return service.performRequest(request, { item -> CallPermissionUtils.toResult(item) }, NetworkServiceRetryingStrategy.retryOnce)
    }

    /**
     * Each call from here on pairs its request with its matching mapper object and asks for
     * noRetry. The result type follows from what that mapper decodes.
     */
    fun rawPaymentMethods(request: RawPaymentMethodsRequest) = service.performRequest(request, RawPaymentMethodsMapper, NetworkServiceRetryingStrategy.noRetry)

    fun initializePayment(request: InitializePaymentRequest) = service.performRequest(request, InitializePaymentMapper, NetworkServiceRetryingStrategy.noRetry)

    fun verifyBinding(request: VerifyBindingRequest) = service.performRequest(request, VerifyBindingMapper, NetworkServiceRetryingStrategy.noRetry)

    fun checkVerification(request: CheckVerificationRequest) = service.performRequest(request, CheckVerificationMapper, NetworkServiceRetryingStrategy.noRetry)

    fun unbindSbpToken(request: UnbindSbpTokenRequest) = service.performRequest(request, UnbindSbpTokenMapper, NetworkServiceRetryingStrategy.noRetry)

    fun verifySbpPayment(request: VerifySbpTokenRequest) = service.performRequest(request, VerifySbpPaymentMapper, NetworkServiceRetryingStrategy.noRetry)

    fun bindSbpToken(request: BindSbpTokenRequest) = service.performRequest(request, BindSbpTokenMapper, NetworkServiceRetryingStrategy.noRetry)

    companion object {
        // crt goes unchanged to NetworkIntermediate and jsonParsingProvider to NetworkService.
        // debugHeader may be null and is handed to OptionalHeaderInterceptor.
        fun create(
            crt: Cancellable,
            jsonParsingProvider: TopupNoticeViewBinding,
            serviceToken: String,
            authorizationService: AuthorizationService,
            platform: ClientPlatform,
            useIpV6: Boolean,
            yandex_app_id: String,
            debugHeader: String?,
            additionalInterceptors: List<ApiResponse>
        ): MobileBackendApi {
            // The built-in interceptors come first, in this fixed order. The authorization
            // interceptor gets a lambda, so resolveAuthorization runs on every intercepted
            // request, not once at creation.
            val interceptors: MutableList<ApiResponse> = mutableListOf(
                MobileBackendNetworkInterceptor({ authorizationService.resolveAuthorization() }, serviceToken),
                PlatformHeaderInterceptor(platform),
                BooleanFlagInterceptor(useIpV6),
                StringHeaderInterceptor(yandex_app_id),
                OptionalHeaderInterceptor(debugHeader)
            )

            // Caller-supplied interceptors are appended after the built-ins, keeping their own
            // order. An empty list adds nothing.
            for (interceptor in additionalInterceptors) {
                interceptors.add(interceptor)
            }

            val intermediate = NetworkIntermediate(crt, interceptors)
            // The processor receives a lambda that drops the current token. The Boolean it
            // resolves to decides whether an expired-token error is retried once.
            val errorProcessor = MobileBackendErrorProcessor({ authorizationService.dropCurrentToken() })
            val service = NetworkService(intermediate, jsonParsingProvider, errorProcessor)
            return MobileBackendApi(service)
        }
    }
}
