/*
 * Wraps an AuthState flow and drops Pending states. Each collect starts a new collection of
 * upstream.
 */
package ru.yandex.mobile.gasstations.services.settings

import auth.AuthState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsManagerAuthFilter(
    private val upstream: Flow<AuthState>
) : Flow<AuthState> {
    override suspend fun collect(collector: FlowCollector<AuthState>) {
        upstream.collect { state ->
            if (state !is AuthState.Pending) collector.emit(state)
        }
    }
}
