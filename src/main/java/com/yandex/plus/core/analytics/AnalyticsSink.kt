package com.yandex.plus.core.analytics

/** The host's analytics that follow the signed-in user's avatar. */
interface AnalyticsSink {
    fun update(avatarUrl: String)

    fun clear()
}
