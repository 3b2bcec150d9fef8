/*
 * Fetches shortcut data from a bank provider each time an update is signalled, passing it a JSON
 * params string. Update events from the provider and update requests made through updateBankData
 * are merged into one stream. Each signal that survives conflation calls getPlusShortcutData.
 * Params are taken from the cached string first, then from the params state serialized with Gson,
 * and otherwise from an empty JSON object. Any error other than cancellation is returned as a
 * Failure result.
 */
package com.yandex.plus.home.banksdk

import bankparams.BankParams
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import bank.BankEvent
import bank.BankException
import bank.BankProvider
import bank.BankResult

internal class BankProviderInternal(
    private val bankProvider: BankProvider,
    private val paramsState: StateFlow<BankParams>?,
    private val gson: Gson,
) {

    /**
     * updateBankData writes this and getParams reads it, possibly on different threads. Once set,
     * it takes priority over paramsState. A null newParams keeps the old value, so it is never
     * cleared.
     */
    @Volatile
    private var cachedParams: String? = null

    private val filteredFlow = bankProvider.events
        .onEach { PlusSdkLogger.debug(PlusLogTag.BANK, "BankProvider event received - $it") }
        .filter { it == BankEvent.Update }

    // Replays the last update request so that new collectors load data immediately
    private val updateFlow = MutableSharedFlow<BankEvent>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        .also { it.tryEmit(BankEvent.Update) }

    val bankResponseFlow: Flow<BankResult> by lazy {
        merge(filteredFlow, updateFlow)
            .buffer(Channel.CONFLATED)
            .map { getPlusShortcutData() }
    }

    suspend fun getPlusShortcutData(): BankResult {
        PlusSdkLogger.debug(PlusLogTag.BANK, "BankProvider.getPlusShortcutData() called with params = ${getParams()}")
        return try {
            val params = getParams()
            return bankProvider.getPlusShortcutData(params)
        } catch (e: TimeoutCancellationException) {
            BankResult.Failure(listOf(BankException(e)))
        } catch (e: CancellationException) {
            // Any other cancellation is rethrown so that cancelling the collecting coroutine still
            // takes effect.
            throw e
        } catch (e: Throwable) {
            BankResult.Failure(listOf(BankException(e)))
        }
    }

    fun getParams(): String {
        val cachedParams = cachedParams
        if (cachedParams != null) return cachedParams
        paramsState?.let { return gson.toJson(it.value) }
        // Without cached params or a params state this falls back to an empty JSON object, "{}".
        return gson.toJson(JsonObject()).also {
            PlusSdkLogger.debug(PlusLogTag.BANK, "Default params for BankProvider = $it")
        }
    }

    fun updateBankData(newParams: String?) {
        PlusSdkLogger.debug(
            PlusLogTag.BANK,
            "BankProvider.updateBankData() called. Old params = ${getParams()}, new params = $newParams"
        )
        if (newParams != null) {
            cachedParams = newParams
        }
        // A null newParams still emits, so the data is fetched again with the current params. With
        // replay one and DROP_OLDEST, this tryEmit cannot fail.
        updateFlow.tryEmit(BankEvent.Update)
    }
}
