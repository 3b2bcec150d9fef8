package com.yandex.plus.core.analytics.logging

public enum class PlusLogLevel(public val priority: Int) {
    VERBOSE(2), DEBUG(3), INFO(4), WARNING(5), ERROR(6), ASSERT(7)
}
