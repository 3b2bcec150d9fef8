package com.yandex.plus.pay.internal.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import com.yandex.plus.pay.api.exception.PlusPayParseException
import com.yandex.plus.pay.api.exception.PlusPayUnauthorizedException
import com.yandex.plus.pay.internal.network.MediaBillingResponse

/** A parsed answer: its DTO and the backend's explanation when it sent one. */
internal class ParsedNetworkResponse<T>(val dto: T, val errorText: String?)

/**
 * The answer's body read into its DTO. A lost connection, an HTTP error or a body that is no such
 * DTO goes to [onError] first and is then thrown as the pay SDK's exception.
 */
internal fun <T> MediaBillingResponse<T>.parseNetworkResponse(onError: (String, Throwable) -> Unit): ParsedNetworkResponse<T> {
    val error: PlusPayException = when {
        failure != null -> PlusPayNetworkException(failure)
        code == 401 -> PlusPayUnauthorizedException(PlusPayException("HTTP 401"))
        code !in 200..299 -> PlusPayException("HTTP $code: $body")
        else -> try {
            val json = Gson().fromJson(body, JsonObject::class.java) ?: throw JsonParseException("empty body")
            val errorText = json["errorText"]?.takeUnless { it.isJsonNull }?.asString
            return ParsedNetworkResponse(Gson().fromJson(json, type), errorText)
        } catch (e: JsonParseException) {
            PlusPayParseException(e)
        }
    }
    onError(error.message.orEmpty(), error.cause ?: error)
    throw error
}
