package com.yandex.passport.internal.entities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import com.yandex.passport.internal.Environment

/**
 * The web session cookies a web screen hands back ("name=value; ..."), with the environment they
 * belong to; [sessionId] when the session is known apart from them.
 */
data class Cookie(val environment: Environment, val returnUrl: String?, val cookies: String?, val sessionId: String? = null) {

    /** The value of the session cookie among [cookies]. */
    fun findSessionId(): String? = cookies?.split(';')?.map { it.trim().split('=', limit = 2) }
        ?.firstOrNull { it.size == 2 && it[0].equals(SESSION_COOKIE, ignoreCase = true) }?.get(1)

    /** The host the cookies were set on: the return URL's. */
    fun host(): String = returnUrl?.let { Uri.parse(it).host }.orEmpty()

    fun toBundle(): Bundle = bundleOf(KEY_ENVIRONMENT to environment.integer, KEY_RETURN_URL to returnUrl, KEY_COOKIES to cookies, KEY_SESSION_ID to sessionId)

    companion object {
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_RETURN_URL = "return_url"
        private const val KEY_COOKIES = "cookies"
        private const val KEY_SESSION_ID = "session_id"
        private const val SESSION_COOKIE = "Session_id"

        fun fromIntent(intent: Intent): Cookie {
            val extras = intent.extras ?: Bundle()
            return Cookie(Environment.from(extras.getInt(KEY_ENVIRONMENT, Environment.PRODUCTION.integer)), extras.getString(KEY_RETURN_URL), extras.getString(KEY_COOKIES), extras.getString(KEY_SESSION_ID))
        }
    }
}
