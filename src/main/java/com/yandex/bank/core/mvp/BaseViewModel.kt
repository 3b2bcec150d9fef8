/*
 * Keeps a screen's state in a MutableStateFlow and maps each value through viewStateMapper to
 * produce viewStates. One-off side effects go through a buffered shared flow. Idempotency tokens
 * are stored per requestId in tokenManager, and a null requestId is keyed as Unit, so all such
 * requests share one token.
 */
package com.yandex.bank.core.mvp

import androidx.lifecycle.ViewModel
import com.yandex.bank.core.utils.IdempotencyTokenManager
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.ext.isErrorResponse
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

abstract class BaseViewModel<
    VS : Any,
    S : Any>(
    initialStateProvider: () -> S,
    private val viewStateMapper: StateMapper<S, VS>,
    private val tokenManager: IdempotencyTokenManager = IdempotencyTokenManager()
) : ViewModel(),
    IdempotencyTokenProvider by tokenManager {

    private val stateHolderLazy = lazy {
        // viewStates below reads the holder while this class is constructed, so this runs in the
        // base constructor, before any subclass fields are initialised.
        MutableStateFlow(initialStateProvider.invoke())
    }

    /**
     * Having no replay, effects emitted while nobody collects are lost. Past 16 pending effects
     * the oldest is dropped, so tryEmit never fails.
     */
    private val sideEffectFlow = MutableSharedFlow<SideEffect>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val viewStates: Flow<VS> = getStateHolder()
        .map { viewStateMapper.mapToViewState(it) }

    val sideEffects: SharedFlow<SideEffect> = sideEffectFlow

    /**
     * Возвращает токен для `requestId`, создавая новый при его отсутствии.
     */
    fun getToken(requestId: Any?): String =
        tokenManager.tokens.getOrPut(requestId ?: Unit) { tokenManager.generateToken() }

    /**
     * Удаление сгенерированного токена по `requestId`, который привёл к ошибке.
     *
     * При следующем запросе для этого `requestId` будет сгенерирован новый токен.
     */
    fun releaseTokenOnError(requestId: Any?, error: Throwable) {
        // Only failures that isErrorResponse accepts free the token. Other errors keep it, so a
        // retry sends the same token.
        if (error.isErrorResponse()) {
            tokenManager.tokens.remove(requestId ?: Unit)
        }
    }

    fun getState(): S = getStateHolder().value

    /**
     * The renamed accessors avoid a JVM signature clash with the getState() and setState()
     * functions declared here.
     */
    @get:JvmName("getCurrentState")
    @set:JvmName("setCurrentState")
    protected var state: S
        get() = getState()
        set(value) = setState(value)

    protected fun getStateHolder(): MutableStateFlow<S> = stateHolderLazy.value

    fun setState(newState: S) {
        getStateHolder().value = newState
    }

    protected fun updateState(updater: S.() -> S) {
        // update retries its compare-and-set, so concurrent updaters don't overwrite each other,
        // and the updater may run more than once.
        getStateHolder().update { it.updater() }
    }

    fun emitSideEffect(sideEffect: SideEffect) {
        sideEffectFlow.tryEmit(sideEffect)
    }

    suspend fun <SUCCESS : Any> withIdempotencyToken(
        requestId: Any?,
        block: suspend (String) -> Result<SUCCESS>
    ): Result<SUCCESS> {
        return tokenManager.withIdempotencyTokenFor(requestId ?: Unit, block)
    }

    suspend fun <SUCCESS : Any> withConditionalIdempotencyToken(
        requestId: Any?,
        condition: () -> Boolean,
        shouldReleaseToken: (Result<SUCCESS>) -> Boolean,
        block: suspend (String) -> Result<SUCCESS>
    ): Result<SUCCESS> {
        return tokenManager.withIdempotencyTokenFor(requestId ?: Unit, condition, shouldReleaseToken, block)
    }
}
