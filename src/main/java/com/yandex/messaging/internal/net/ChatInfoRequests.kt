/*
 * Two calls of the method API that the retrier runs: each builds its request with the factory of
 * apiCalls, reads the answer as JSON through execute and hands the result or error to the listener
 * it was given.
 */
package com.yandex.messaging.internal.net

import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.CheckAliasError
import com.yandex.messaging.internal.entities.CheckAliasParams
import com.yandex.messaging.internal.entities.SetChatInfoParams
import okhttp3.Response as HttpResponse
import ru.yandex.mobile.gasstations.R

/** Sends a change of a chat's info (set_chat_info); the server answers with the chat as it keeps it now. */
internal class SetChatInfoRequest(
    private val apiCalls: AuthorizedApiCalls,
    private val params: SetChatInfoParams,
    private val callback: AuthorizedApiCalls.ErrorAwareCallback<ChatData>,
) : ApiCall<ChatData>() {
    override fun buildRequest(): Request.RequestBuilder = apiCalls.apiCallFactory.request("set_chat_info", params)

    override fun performRequest(response: HttpResponse): ApiResponse<ChatData> =
        execute(apiCalls.apiCallFactory, "set_chat_info", ChatData::class.java, response)

    override fun handleResponse(response: ChatData) = callback.onResult(response)

    /**
     * Whatever callback.onError returns decides retries: false on a code of 500 or more lets the
     * retrier send the request again.
     */
    override fun handleError(error: ApiError): Boolean = callback.onError(error.code)
}

/** Asks whether a chat may take [alias] (check_alias): a 409 is an alias another chat has. */
internal class CheckAliasRequest(
    private val apiCalls: AuthorizedApiCalls,
    private val alias: String,
    private val listener: AuthorizedApiCalls.ResultListener<Any, CheckAliasError>,
) : ApiCall<Any>() {
    override fun buildRequest(): Request.RequestBuilder = apiCalls.apiCallFactory.request("check_alias", CheckAliasParams(alias))

    /**
     * An empty 2xx body still fails here, with its 2xx code, which handleError then reports as an
     * invalid alias.
     */
    override fun performRequest(response: HttpResponse): ApiResponse<Any> =
        execute(apiCalls.apiCallFactory, "check_alias", Any::class.java, response)

    override fun handleResponse(response: Any) = listener.onResult(response)

    override fun handleError(error: ApiError): Boolean {
        listener.onFailure(CheckAliasError(if (error.code == 409) R.string.messaging_check_alias_taken else R.string.messaging_check_alias_invalid))
        // Returning true stops any retry, so even a 5xx is reported once, as an invalid alias.
        return true
    }
}
