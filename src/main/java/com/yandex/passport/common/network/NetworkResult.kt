package com.yandex.passport.common.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.jsonObject

/** A backend answer: the expected body, or the backend's error body. */
sealed class NetworkResult<out R, out E> {
    data class Success<R>(val value: R) : NetworkResult<R, Nothing>()
    data class Failure<E>(val value: E) : NetworkResult<Nothing, E>()
}

/** The same answer with [transform] applied to the expected body; an error body stays as it is. */
fun <R, E, T> NetworkResult<R, E>.map(transform: (R) -> T): NetworkResult<T, E> = when (this) {
    is NetworkResult.Success -> NetworkResult.Success(transform(value))
    is NetworkResult.Failure -> this
}

/** What an error body tells: its message, description and the backend's request id. */
class NetworkErrorResponse(val message: String, val description: String?, val requestId: String?)

/** Error bodies of the backend. */
interface ErrorResult {
    fun toNetworkErrorResponse(): NetworkErrorResponse

    /** The OAuth-style error body: {"error": "...", "error_description": "..."}. */
    @kotlinx.serialization.Serializable
    data class ErrorResponse(
        @kotlinx.serialization.SerialName("error") val message: String,
        @kotlinx.serialization.SerialName("error_description") val description: String? = null,
    )

    /** An error body in either form: one OAuth-style [backendError], or the track-style list of [errors]. */
    @kotlinx.serialization.Serializable
    data class ErrorBody(
        @kotlinx.serialization.SerialName("error") val backendError: BackendError? = null,
        val errors: List<BackendError> = emptyList(),
        @kotlinx.serialization.SerialName("error_description") val description: String? = null,
    )
}

/** Reads a JSON body as [NetworkResult.Failure] when it carries "error" or "errors", else as [NetworkResult.Success]. */
class NetworkResultSerializer<R, E>(
    private val resultSerializer: KSerializer<R>,
    private val errorSerializer: KSerializer<E>,
) : KSerializer<NetworkResult<R, E>> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("NetworkResult")

    override fun deserialize(decoder: Decoder): NetworkResult<R, E> {
        val json = decoder as? JsonDecoder ?: throw IllegalStateException("Can be deserialized only by JSON")
        val element = json.decodeJsonElement()
        val body = element.jsonObject
        return if ("error" in body || "errors" in body) {
            NetworkResult.Failure(json.json.decodeFromJsonElement(errorSerializer, element))
        } else {
            NetworkResult.Success(json.json.decodeFromJsonElement(resultSerializer, element))
        }
    }

    override fun serialize(encoder: Encoder, value: NetworkResult<R, E>) {
        val json = encoder as? JsonEncoder ?: throw IllegalStateException("Can be serialized only to JSON")
        when (value) {
            is NetworkResult.Success -> json.encodeJsonElement(json.json.encodeToJsonElement(resultSerializer, value.value))
            is NetworkResult.Failure -> json.encodeJsonElement(json.json.encodeToJsonElement(errorSerializer, value.value))
        }
    }
}
