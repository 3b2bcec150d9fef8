package di

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Null until the application has finished its start-up; the launch screen waits for the first
 * non-null value.
 */
class LaunchStateHolder {

    private val mutableState = MutableStateFlow<Unit?>(null)

    val state: StateFlow<Unit?> = mutableState.asStateFlow()

    fun onReady() {
        mutableState.value = Unit
    }
}
