package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.ApiResponse
import com.yandex.xplat.common.Cancellable
import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.NetworkIntermediate
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.TopupNoticeViewBinding
import ix.CallPermissionUtils
import tz0.AuthorizationService
import tz0.BooleanFlagInterceptor
import tz0.NetworkRequest2
import tz0.OptionalHeaderInterceptor
import tz0.PlatformHeaderInterceptor
import tz0.StringHeaderInterceptor

class MobileBackendApi(val service: NetworkService) {
    fun fetchFeatureFlags(request: NetworkRequest2): Promise<JsonItem> {
        // Feature flags are fetched with one retry allowed, and the body is converted through
        // CallPermissionUtils.toResult.
        return service.performRequest(request, { item -> CallPermissionUtils.toResult(item) }, NetworkServiceRetryingStrategy.retryOnce)
    }

    companion object {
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
            // The fixed interceptors come first, in this order. Any additionalInterceptors are
            // appended after them, keeping the caller's order.
            val interceptors: MutableList<ApiResponse> = mutableListOf(
                MobileBackendNetworkInterceptor({ authorizationService.fetchAuthToken() }, serviceToken),
                PlatformHeaderInterceptor(platform),
                BooleanFlagInterceptor(useIpV6),
                StringHeaderInterceptor(yandex_app_id),
                OptionalHeaderInterceptor(debugHeader)
            )

            for (interceptor in additionalInterceptors) {
                interceptors.add(interceptor)
            }

            val intermediate = NetworkIntermediate(crt, interceptors)
            // When a token expires, the token is refreshed, and a true result allows the request
            // to be retried once.
            val errorProcessor = MobileBackendErrorProcessor({ authorizationService.refreshAuthToken() })
            val service = NetworkService(intermediate, jsonParsingProvider, errorProcessor)
            return MobileBackendApi(service)
        }
    }
}
