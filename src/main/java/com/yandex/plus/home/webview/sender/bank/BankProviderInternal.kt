/*
 * Turns refresh signals into bank shortcut-data results. Refresh events from the data source and
 * from local updates are merged into one conflated flow, and each event triggers a shortcut-data
 * fetch that becomes a result. Any failure except a plain cancellation is wrapped as a failure
 * result. Parameters come from a cached string, else from the serialized bank state, else an empty
 * JSON object.
 */
package com.yandex.plus.home.webview.sender.bank

import bankdata.BankDataSource
import bankdata.BankError
import bankdata.BankResponse
import bankdata.BankResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import failures.wrapFailure
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import plusbank.BankState
import java.util.concurrent.CancellationException

internal class BankProviderInternal(
    private val dataSource: BankDataSource,
    private val bankState: StateFlow<BankState?>?,
    private val gson: Gson,
) {
    /**
     * Written by updateBankData and read by getParams, possibly from different threads.
     */
    @Volatile
    private var cachedParams: String? = null

    private val updateFlow = MutableSharedFlow<BankResponse>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    ).apply {
        // With replay 1, each new collector at once receives this Refresh and triggers one fetch;
        // DROP_OLDEST means tryEmit never fails.
        tryEmit(BankResponse.Refresh)
    }

    val bankResponseFlow: Flow<BankResult> by lazy {
        // Only Refresh responses from the source trigger fetches; conflate skips triggers that
        // pile up during a running fetch, so a burst yields at most one extra fetch.
        merge(dataSource.observeResponses().filter { it == BankResponse.Refresh }, updateFlow)
            .conflate()
            .map { getPlusShortcutData() }
    }

    private suspend fun getPlusShortcutData(): BankResult {
        PlusSdkLogger.debug(PlusLogTag.SDK, "getPlusShortcutData() called with params = ${getParams()}")
        val result = try {
            getParams()
            Result.success(dataSource.getShortcutData())
        } catch (toe: TimeoutCancellationException) {
            Result.failure(toe)
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            Result.failure(t)
        }
        // Any failure is reported as a failed result instead of being rethrown
        return result.getOrElse { BankResult.Failure(wrapFailure(BankError(it))) }
    }

    fun getParams(): String {
        return cachedParams ?: run {
            // Example: with no cached value and a null state, this yields "{}".
            val bankParams = if (bankState != null && bankState.value != null) gson.toJson(bankState.value) else null
            bankParams ?: gson.toJson(JsonObject())
        }
    }

    fun updateBankData(newParams: String?) {
        PlusSdkLogger.debug(
            PlusLogTag.SDK,
            "updateBankData() called. Old params = ${getParams()}, new params = $newParams"
        )
        if (newParams != null) {
            cachedParams = newParams
        }

        // Refreshes even when newParams is null, keeping the previous parameters.
        updateFlow.tryEmit(BankResponse.Refresh)
    }
}
