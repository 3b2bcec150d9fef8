/*
 * Holds the uid, return URL and domain for an authorization URL; the builder takes them in any
 * order and only build checks them.
 */
package com.yandex.passport.internal.impl

import com.yandex.passport.api.PassportAuthorizationUrlProperties
import com.yandex.passport.api.PassportUid

data class AuthorizationUrlProperties(
    override val uid: PassportUid,
    override val returnUrl: String,
    override val tld: String,
) : PassportAuthorizationUrlProperties {

    class Builder : PassportAuthorizationUrlProperties.Builder {
        private var uid: PassportUid? = null
        private var returnUrl: String? = null
        private var tld: String? = null

        override fun setUid(uid: PassportUid) = apply { this.uid = uid }
        override fun setReturnUrl(url: String) = apply { returnUrl = url }
        override fun setTld(tld: String) = apply { this.tld = tld }
        /**
         * checkNotNull throws IllegalStateException naming the first unset value, checked in the
         * order uid, return url, tld.
         */
        override fun build() = AuthorizationUrlProperties(
            checkNotNull(uid) { "You must set uid" },
            checkNotNull(returnUrl) { "You must set return url" },
            checkNotNull(tld) { "You must set tld" },
        )
    }
}
