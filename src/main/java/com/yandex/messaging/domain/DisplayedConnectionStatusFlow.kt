/*
 * Maps each connection status into a displayed status, reading the holder's status again at every
 * emission instead of capturing it once.
 */
package com.yandex.messaging.domain

import connection.ConnectionStatus
import displaystatus.DisplayedConnectionStatus
import displaystatus.StatusHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun Flow<ConnectionStatus>.displayedConnectionStatus(statusHolder: StatusHolder): Flow<DisplayedConnectionStatus> = map {
    DisplayedConnectionStatus(statusHolder.status, it)
}
