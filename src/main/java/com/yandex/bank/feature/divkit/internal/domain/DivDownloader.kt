/*
 * Launches each download on a main-thread coroutine scope and picks one of three routes from the
 * payload: polling, a status-wrapped request or a raw request. Every route sends its request
 * through load, which builds the headers and, when the payload asks for idempotency, adds a token
 * from the delegated provider. Patch strings found in responses are parsed into DivPatch objects
 * and passed to the callbacks, while request failures and failure statuses call onError.
 */
package com.yandex.bank.feature.divkit.internal.domain

import android.annotation.SuppressLint
import callbacks.DownloadCallbacks
import com.yandex.bank.core.utils.IdempotencyTokenManager
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.ext.safeCall
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.feature.divkit.internal.data.DivApi
import com.yandex.bank.feature.divkit.internal.dto.ResponseStatus
import com.yandex.div2.DivPatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import parsing.PatchParsingEnvironment

internal class DivDownloader(
    private val api: DivApi
) : IdempotencyTokenProvider by IdempotencyTokenManager() {

    /**
     * SupervisorJob keeps one failed download from cancelling the scope and the downloads launched
     * after it. Main.immediate runs the callbacks on the main thread without redispatching when
     * the caller is already there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun download(
        payload: DownloadPayload,
        uri: String,
        callbacks: DownloadCallbacks
    ) {
        scope.launch {
            // Polling takes precedence: a payload with pollingData is polled even when
            // isGeneralResponse is also set.
            when {
                payload.pollingData != null -> {
                    polling(uri, payload, payload.pollingData, callbacks)
                }

                payload.isGeneralResponse -> {
                    executeWithGeneralResponse(uri, payload, callbacks)
                }

                else -> executeWithRawResponse(uri, payload, callbacks)
            }
        }
    }

    private suspend fun executeWithGeneralResponse(
        uri: String,
        payload: DownloadPayload,
        callbacks: DownloadCallbacks
    ) {
        load(payload) { headers ->
            api.loadGeneralData(uri, payload.body, headers)
        }.onSuccess { response ->
            when (response.status) {
                DataWithStatusResponse.Status.FAIL -> callbacks.onError()
                // A SUCCESS response without a patch still counts as success and reports null.
                DataWithStatusResponse.Status.SUCCESS -> response.successData?.divPatch?.let { patch ->
                    callbacks.onSuccess(parseDivPatch(patch))
                } ?: callbacks.onSuccess(null)
                DataWithStatusResponse.Status.UNKNOWN -> callbacks.onError()
            }
        }.onFailure {
            callbacks.onError()
        }
    }

    private suspend fun executeWithRawResponse(
        uri: String,
        payload: DownloadPayload,
        callbacks: DownloadCallbacks
    ) {
        load(payload) { headers ->
            api.loadRawData(uri, payload.body, headers)
        }.onSuccess {
            // Raw responses are not read for a patch, so success always reports null.
            callbacks.onSuccess(null)
        }.onFailure {
            callbacks.onError()
        }
    }

    private suspend fun polling(
        uri: String,
        payload: DownloadPayload,
        pollingData: DownloadPayload.PollingData,
        callbacks: DownloadCallbacks
    ) {
        // The poller repeats the request with a fixed delay of pollingData.timeoutMs until
        // isFinished sees a status other than IN_PROGRESS. Each IN_PROGRESS response calls
        // onInProgress, with the parsed patch if one is present or null if not.
        val response = SimplePoller().poll(
            request = {
                load(payload) { headers ->
                    api.loadPollingData(uri, payload.body, headers)
                }.onSuccess { res ->
                    if (res.status == ResponseStatus.IN_PROGRESS) {
                        res.inProgressData?.divPatch?.let { patch ->
                            callbacks.onInProgress(parseDivPatch(patch))
                        } ?: callbacks.onInProgress(null)
                    }
                }
            },
            isFinished = { response ->
                response.status != ResponseStatus.IN_PROGRESS
            },
            delay = SimplePoller.PollDelay.FixedDelay(pollingData.timeoutMs)
        )
        response.onSuccess { res ->
            when (res.status) {
                // Final statuses other than SUCCESS and FAILED call no callback.
                ResponseStatus.SUCCESS -> res.successData?.divPatch?.let { patch ->
                    callbacks.onSuccess(parseDivPatch(patch))
                } ?: callbacks.onSuccess(null)
                ResponseStatus.FAILED -> {
                    callbacks.onError()
                }
                else -> {}
            }
        }.onFailure {
            callbacks.onError()
        }
    }

    @SuppressLint("RestrictedApi")
    private fun parseDivPatch(
        rawPatch: String
    ): DivPatch {
        // The patch text must be a JSON object, since the JSONObject constructor throws on any
        // other text.
        return DivPatch.fromJson(
            PatchParsingEnvironment(),
            JSONObject(rawPatch)
        )
    }

    /**
     * Missing payload headers become an empty map. With idempotency, the call runs inside
     * withIdempotencyToken for the operation key and gets the token as X-Idempotency-Token.
     * Without it, the call gets the payload headers unchanged. Both paths pass the call through
     * safeCall.
     */
    private suspend fun <T> load(
        payload: DownloadPayload,
        call: suspend (Map<String, String>) -> Result<T>
    ) = (payload.headers ?: emptyMap()).let { headers ->
        payload.idempotency?.let { idempotency ->
            withIdempotencyToken(idempotency.operationKey) { token ->
                val totalHeaders = headers.plus("X-Idempotency-Token" to token)
                safeCall { call(totalHeaders) }
            }
        } ?: safeCall { call(headers) }
    }
}
