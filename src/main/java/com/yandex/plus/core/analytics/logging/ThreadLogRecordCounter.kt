package com.yandex.plus.core.analytics.logging

/**
 * This is logging system auxiliary object that holds any data
 */
public object ThreadLogRecordCounter {
    /**
     * Each thread holds its own value, null until that thread sets one.
     */
    public val threadLocal: ThreadLocal<Any> by lazy { ThreadLocal() }
}
