package com.yandex.bank.sdk.common.repositiories.applications

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import polling.PollingResult
import polling.isFinal

@JsonClass(generateAdapter = true)
internal data class CreateApplicationRequest(
    @Json(name = "product") val product: String,
    @Json(name = "type") val type: String?,
    @Json(name = "params") val params: Map<String, String>
)

/** An application the server opened: its id, the form fields it filled, its token. */
@JsonClass(generateAdapter = true)
internal data class CreatedApplication(
    @Json(name = "application_id") val id: String,
    @Json(name = "fields") val fields: Map<String, Any?> = emptyMap(),
    @Json(name = "token") val token: String? = null
)

/** Opens applications and follows how they stand. */
internal class ApplicationRepository(private val api: Api) {

    suspend fun createApplication(product: Product, type: String?, params: Map<String, String>): Result<CreatedApplication> =
        apiCall { api.createApplication(CreateApplicationRequest(product.name, type, params)) }

    /**
     * Runs [update] as [config] says until the result it sets is final; a failed update ends with [PollingResult.Error],
     * no final result in time with [PollingResult.Timeout].
     */
    @Suppress("UNUSED_PARAMETER")
    fun <T> poll(
        applicationId: String,
        config: PollerConfig,
        pollDelay: SimplePoller.PollDelay,
        update: suspend (MutableStateFlow<PollingResult<T>>) -> Unit
    ): Flow<PollingResult<T>> = flow {
        val statusFlow = MutableStateFlow<PollingResult<T>>(PollingResult.Idle)
        repeat(config.attempts) {
            runCatching { update(statusFlow) }.onFailure {
                emit(PollingResult.Error(it))
                return@flow
            }
            emit(statusFlow.value)
            if (isFinal(statusFlow.value, config)) return@flow
            delay(config.intervalMillis)
        }
        emit(PollingResult.Timeout())
    }
}
