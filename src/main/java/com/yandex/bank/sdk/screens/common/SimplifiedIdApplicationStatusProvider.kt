package com.yandex.bank.sdk.screens.common

import kotlinx.coroutines.flow.Flow

/** The user's application for a simplified identification, which raises the account's limits, and its status. */
interface SimplifiedIdApplicationStatusProvider {
    /** The application's id; null when the user has none. */
    fun getId(): String?

    fun isSimplifiedIdApplied(): Boolean

    /** Emits each time the status may have changed. */
    fun observeStatus(): Flow<Unit>

    suspend fun refreshStatus()
}
