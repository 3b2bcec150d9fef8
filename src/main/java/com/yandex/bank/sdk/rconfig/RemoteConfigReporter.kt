package com.yandex.bank.sdk.rconfig

import reporting.IdempotencyTokenManager

/**
 * Reports the settings in force when they are applied, and remembers which broken values were
 * already reported.
 */
internal class RemoteConfigReporter(private val eventReporter: IdempotencyTokenManager) {

    val reportedLocalValues = mutableMapOf<String, String?>()
    val reportedRemoteValues = mutableMapOf<String, String?>()

    fun report(reason: ReportReason, experiments: Map<String, String>) {
        eventReporter.reportEvent("tech.remote_config.applied", mapOf("reason" to reason.name, "experiments" to experiments))
    }

    enum class ReportReason {
        COLD_START_APPLY,
        HOT_START_APPLY
    }
}
