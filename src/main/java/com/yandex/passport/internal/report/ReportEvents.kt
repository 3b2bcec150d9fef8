/*
 * Declares the reported event names, grouped in nested objects, and the parameters sent with them.
 * Every parameter here is a ValueParam, which pairs a fixed name with a string value. The
 * subclasses differ only in how they turn their arguments into that string. EventReporter sends
 * only the params whose isEnabled returns true.
 */
package com.yandex.passport.internal.report

import com.yandex.passport.api.AccountListShowMode

/** One named value reported with an event. */
interface ReportParam {
    val name: String
    val value: String
    /**
     * Subclasses may override this to leave a param out of a report. None of the classes shown
     * here overrides it.
     */
    fun isEnabled(): Boolean = true
}

/** An event the SDK reports to the application's metrics. */
open class ReportEvent(val name: String) {
    object PersonSettings {
        val TOO_MANY_SYNC_REQUESTS = ReportEvent("person_settings.too_many_sync_requests")
    }

    object Bouncer {
        object Roundabout {
            val Items = ReportEvent("bouncer.roundabout.items")
        }
    }
}

object ReportEvents {
    object Roundabout {
        val Shown = ReportEvent("roundabout.shown")
        val Closed = ReportEvent("roundabout.closed")
    }
}

object Events {
    object PasswordAuth {
        val Finished = ReportEvent("auth.password.finished")
        val Success = ReportEvent("auth.password.success")
        val Failure = ReportEvent("auth.password.failure")
    }

    /** Signing in with a master token got some other way (a cookie, a track, a code). */
    object Auth {
        val Start = ReportEvent("auth.master_token.start")
        val Success = ReportEvent("auth.master_token.success")
        val Failure = ReportEvent("auth.master_token.failure")
        val Uid = ReportEvent("auth.master_token.uid")
    }
}

/** The backend's suggestion of the language a registration goes on in. */
object LanguageEvent {
    object Request {
        val EVENT = ReportEvent("language.suggestion.request")
    }

    object Response {
        val EVENT = ReportEvent("language.suggestion.response")
    }
}

object BadgesEvents {
    val RoundaboutShown = ReportEvent("badges.roundabout.shown")
}

open class ValueParam(override val name: String, override val value: String) : ReportParam

class ErrorParam(message: String) : ValueParam("error", message)
/**
 * A null track id is reported as the text "null", because toString on a null reference gives that.
 */
class ReportParams(trackId: String?) : ValueParam("track_id", trackId.toString())
class ReportLanguage(language: String) : ValueParam("language", language)
/**
 * Joins the id and the version, so track abc at version 2 gives abc:v2.
 */
class TrackIdParam(trackId: String, version: Int) : ValueParam("track_id", "$trackId:v$version")
/**
 * Reports only the items' class names, joined by comma and space. For example, two strings and an
 * Int give "String, String, Integer".
 */
class ReportData(items: List<Any>) : ValueParam("items", items.joinToString { it.javaClass.simpleName })
/**
 * Unlike ReportData, these lists are joined by a bare comma.
 */
class ShownUidsParam(uids: List<String>) : ValueParam("shown_uids", uids.joinToString(","))
class ShownCountParam(count: Int) : ValueParam("shown_count", count.toString())
class NotShownUidsParam(uids: List<String>) : ValueParam("not_shown_uids", uids.joinToString(","))
class NotShownCountParam(count: Int) : ValueParam("not_shown_count", count.toString())
class ShowModeParam(mode: AccountListShowMode) : ValueParam("show_mode", mode.name)
class AppearanceParam(appearance: Any?) : ValueParam("appearance", appearance.toString())
class ControlsParam(controls: Any?, version: Int) : ValueParam("controls", "$controls:v$version")
/**
 * The primary constructor takes any name. The uid constructor names the param badges_ followed by
 * the uid, so uid 42 with badges a and b gives badges_42 = a,b.
 */
class BadgesParam(name: String, value: String) : ValueParam(name, value) {
    constructor(badges: Any?) : this("badges", badges.toString())
    constructor(uid: String, badges: List<String>) : this("badges_$uid", badges.joinToString(","))
}
