/*
 * Serves as a lazy initializer and returns a new HomeAnalyticsManager on every invocation.
 */
package com.yandex.plus.home

import homeanalytics.HomeAnalyticsManager

internal object PlusSdkInternalHomeAnalyticsManager : Function0<HomeAnalyticsManager> {
    override fun invoke(): HomeAnalyticsManager {
        return HomeAnalyticsManager()
    }
}
