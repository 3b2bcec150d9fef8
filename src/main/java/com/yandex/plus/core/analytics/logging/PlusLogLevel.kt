/*
 * Enum order, from VERBOSE lowest upward, is what minLevel comparisons use.
 */
package com.yandex.plus.core.analytics.logging

import android.util.Log

public enum class PlusLogLevel(public val priority: Int) {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT)
}
