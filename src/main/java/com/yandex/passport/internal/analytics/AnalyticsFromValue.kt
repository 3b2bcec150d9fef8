package com.yandex.passport.internal.analytics

import android.os.Parcelable
import com.yandex.passport.api.PassportLoginAction
import kotlinx.parcelize.Parcelize

/**
 * Which flow signed an account in: [fromValue] as the backend and the reports are told it, and
 * the [loginAction] the application is told; [source] is the application's own name for where
 * the sign-in started, when it gave one.
 */
@Parcelize
data class AnalyticsFromValue(val fromValue: String, val loginAction: PassportLoginAction?, val source: String? = null) : Parcelable {

    /** The same flow, started from the application's [source]. */
    fun toAnalyticsFromValue(source: String?) = copy(source = source)

    /** An email registration of a portal account (one with its own login) is told apart from a plain one. */
    fun forPortal(isPortal: Boolean) = if (isPortal) copy(fromValue = "$fromValue.portal") else this

    companion object {
        val IDENTIFIER = AnalyticsFromValue("login", PassportLoginAction.PASSWORD)
        val SLOTH_AUTH_BY_COOKIE = AnalyticsFromValue("sloth_cookie", PassportLoginAction.PASSWORD)
        val SOCIAL_BROWSER = AnalyticsFromValue("social_browser", PassportLoginAction.SOCIAL)
        val LITE_TRACK = AnalyticsFromValue("lite_track", PassportLoginAction.PASSWORD)
        val AUTHORIZE_BY_TRACK_ID = AnalyticsFromValue("track_id", null)
        val accountRegistration = AnalyticsFromValue("registration", PassportLoginAction.REGISTRATION)
        val phonishRegistration = AnalyticsFromValue("phonish_registration", PassportLoginAction.REGISTRATION)
        val emailRegistration = AnalyticsFromValue("email_registration", PassportLoginAction.REGISTRATION)
        val liteRegistration = AnalyticsFromValue("lite_registration", PassportLoginAction.REGISTRATION)
    }
}
