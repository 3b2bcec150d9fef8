/*
 * Holds the account state flow and an event reporter that is requested from its provider only on
 * first access.
 */
package com.yandex.plus.home.analytics

import com.yandex.plus.core.account.UserState
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Provider
import reporting.EventReporter

class PlusWebHomePurchaseReporter(
    eventReporterProvider: Provider<EventReporter>,
    private val accountStateFlow: StateFlow<UserState>
) {

    private val reporter by lazy { eventReporterProvider.get() }
}
