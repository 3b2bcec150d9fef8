package com.yandex.plus.home.analytics

import com.yandex.plus.core.account.UserState
import kotlinx.coroutines.flow.StateFlow
import m1.i_2
import reporting.EventReporter

class PlusWebHomePurchaseReporter(
    eventReporterProvider: i_2<EventReporter>,
    private val accountStateFlow: StateFlow<UserState>
) {

    /**
     * Fetched from the provider only on first access, not when the reporter is constructed.
     */
    private val reporter by lazy { eventReporterProvider.get() }
}
