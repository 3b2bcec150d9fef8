package com.yandex.passport.internal.entities

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.yandex.passport.internal.Environment

/** The web session cookies a web screen hands back, with the environment they belong to. */
data class Cookie(val environment: Environment, val returnUrl: String?, val cookies: String?) {

    fun toBundle(): Bundle = bundleOf(KEY_ENVIRONMENT to environment.integer, KEY_RETURN_URL to returnUrl, KEY_COOKIES to cookies)

    companion object {
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_RETURN_URL = "return_url"
        private const val KEY_COOKIES = "cookies"

        fun fromIntent(intent: Intent): Cookie {
            val extras = intent.extras ?: Bundle()
            return Cookie(Environment.from(extras.getInt(KEY_ENVIRONMENT, Environment.PRODUCTION.integer)), extras.getString(KEY_RETURN_URL), extras.getString(KEY_COOKIES))
        }
    }
}
