/*
 * Names the account upgrade's events and some parameters reported with them. Most events are
 * singleton objects that subclass ReportEvent, but the launch event is a plain instance held in a
 * field. Either kind reports under the name it is given.
 */
package com.yandex.passport.internal.report

import com.yandex.passport.internal.entities.Uid

/** The account upgrade's events. */
object ReportEvent2 {
    object UpgradeStatusEvents {
        object RequestEvents : ReportEvent("upgrade_status.request")
        object ActualizeEvents : ReportEvent("upgrade_status.actualize")
    }

    object RelevanceResultEvent {
        object RelevanceSuccess : ReportEvent("upgrade_status.relevance.success")
        object RelevanceFailure : ReportEvent("upgrade_status.relevance.failure")
    }

    object UpgradeEvents {
        object UpgradeUrlEvent : ReportEvent("upgrade.url")
        object AccountUpgradeEvents {
            val launch = ReportEvent("upgrade.launch")
        }
    }
}

class UidParameter(uid: Uid) : ValueParam("uid", uid.value.toString())
/**
 * Enum constant names are lowercased, so a constant FOO_BAR is reported as foo_bar. The source
 * parameter does the same.
 */
class TypeParameter(type: Enum<*>) : ValueParam("type", type.name.lowercase())
class SourceParameter(source: Enum<*>) : ValueParam("source", source.name.lowercase())

/** A result as its value, [format]ted on success, or the error's message. */
class ValueParameter<T>(result: Result<T>, format: T.() -> String) :
    ValueParam(if (result.isSuccess) "value" else "error", result.fold({ it.format() }, { it.message ?: it.toString() }))
