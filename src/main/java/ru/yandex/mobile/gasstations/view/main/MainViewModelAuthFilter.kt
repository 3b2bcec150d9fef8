/*
 * Forwards every upstream auth state to its collector except Loading, which is dropped.
 */
package ru.yandex.mobile.gasstations.view.main

import auth.AuthState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Пропускает все состояния авторизации, кроме AuthState.Loading. */
internal class MainViewModelAuthFilter(
    private val upstream: Flow<AuthState>,
) : Flow<AuthState> {
    override suspend fun collect(flow: FlowCollector<AuthState>) {
        // Collection is lazy: upstream starts only when this flow is collected, once per
        // collector.
        upstream.collect { state ->
            when (state) {
                is AuthState.Loading -> { /* не реагируем */ }
                else -> flow.emit(state)
            }
        }
    }
}
