package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Cancellable
import com.yandex.xplat.common.FailureResponse
import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.TopupNoticeViewBinding
import com.yandex.xplat.common.YSError
import com.yandex.xplat.common.reject
import com.yandex.xplat.common.resolve

/** Why a payment SDK call failed, as the SDK's public errors name it. */
enum class ExternalErrorKind { unknown, network, authorization, authorization_expired_token, fail_3ds }

/** Which part of the payment system failed. */
enum class ExternalErrorTrigger { internal_sdk, mobile_backend, diehard, nspk }

/** An error that becomes one of the SDK's public errors. */
open class ExternalConvertibleError(
    val kind: ExternalErrorKind,
    val trigger: ExternalErrorTrigger,
    val code: Int?,
    val requestId: String?,
    message: String,
) : YSError(message, null)

/** A failed backend request. */
open class NetworkServiceError(kind: ExternalErrorKind, trigger: ExternalErrorTrigger, code: Int?, requestId: String?, message: String) :
    ExternalConvertibleError(kind, trigger, code, requestId, message) {
    fun withTrigger(trigger: ExternalErrorTrigger) = NetworkServiceError(kind, trigger, code, requestId, message.orEmpty())

    companion object {
        fun kindOf(httpCode: Int) = if (httpCode == 401 || httpCode == 403) ExternalErrorKind.authorization else ExternalErrorKind.unknown
    }
}

/** An error the mobile backend answered. */
class MobileBackendApiError(val response: ErrorResponse2) : NetworkServiceError(
    NetworkServiceError.kindOf(response.code), ExternalErrorTrigger.mobile_backend, response.code, response.reqId,
    response.message ?: response.status,
)

enum class ClientPlatform { android }

/** The payer's authorization for backend requests. */
class AuthToken(val oauthToken: String, val uid: String) {
    companion object {
        /** The payer's authorization, if the payer has a token. */
        fun create(oauthToken: String?, uid: String?): AuthToken? = oauthToken?.let { AuthToken(it, uid.orEmpty()) }
    }
}

/** Sends a backend's requests over [network] and decodes their answers; [errorProcessor] reads its errors and decides retries. */
class NetworkService(
    private val network: Cancellable,
    private val jsonParser: TopupNoticeViewBinding,
    private val errorProcessor: ErrorProcessor,
) {
    /** Sends [request]; a failure is sent once more when [strategy] or the error processor says so. */
    fun <T> performRequest(request: FailureResponse, mapper: (JsonItem) -> Result<T>, strategy: NetworkServiceRetryingStrategy): Promise<T> =
        perform(request, mapper, strategy, false)

    private fun <T> perform(request: FailureResponse, mapper: (JsonItem) -> Result<T>, strategy: NetworkServiceRetryingStrategy, retried: Boolean): Promise<T> =
        network.execute(request).flatThen { response ->
            val body = jsonParser.parse(response.body)
            val error = when {
                body.isError() -> NetworkServiceError(ExternalErrorKind.unknown, ExternalErrorTrigger.internal_sdk, response.code, null, "Unreadable body: ${body.getError().message}")
                response.code !in 200..299 -> errorProcessor.parseError(body.getValue(), response.code)
                    ?: NetworkServiceError(NetworkServiceError.kindOf(response.code), ExternalErrorTrigger.internal_sdk, response.code, null, "HTTP ${response.code}")
                else -> errorProcessor.extractError(body.getValue())
            }
            if (error == null) {
                mapper(body.getValue()).let { if (it.isError()) reject(it.getError()) else resolve(it.getValue()) }
            } else {
                val wrapped = errorProcessor.wrapError(error)
                errorProcessor.handleErrorAndDecideRetryingStrategy(wrapped).flatThen { decided ->
                    if (!retried && (strategy == NetworkServiceRetryingStrategy.retryOnce || decided == NetworkServiceRetryingStrategy.retryOnce)) {
                        perform(request, mapper, strategy, true)
                    } else {
                        reject(wrapped)
                    }
                }
            }
        }
}
