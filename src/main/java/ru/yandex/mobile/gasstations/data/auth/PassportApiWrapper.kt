/*
 * Thin suspend wrapper over KPassportApi. Each method forwards its arguments unchanged and returns
 * the API's own Result. The environment is a public mutable property that callers can swap at
 * runtime.
 */
package ru.yandex.mobile.gasstations.data.auth

import com.yandex.passport.api.KPassportApi
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportAuthorizationUrlProperties
import com.yandex.passport.api.PassportCredentials
import com.yandex.passport.api.PassportToken
import com.yandex.passport.api.PassportUid

class PassportApiWrapper(
    private val api: KPassportApi,
    var environment: KPassportEnvironment,
) {

    companion object {
        /**
         * Fixed set of seven passport account types, shared by all instances through the companion
         * object.
         */
        val accountTypes = arrayOf(
            PassportAccountType.MAILISH,
            PassportAccountType.SOCIAL,
            PassportAccountType.PHONISH,
            PassportAccountType.PDD,
            PassportAccountType.MUSIC_PHONISH,
            PassportAccountType.LITE,
            PassportAccountType.PORTAL
        )
    }

    suspend fun dropToken(token: String) {
        api.dropToken(token)
    }

    suspend fun getAccount(uid: PassportUid): Result<PassportAccount> = api.getAccount(uid)

    suspend fun getAuthorizedUrl(block: PassportAuthorizationUrlProperties.Builder.() -> Unit): Result<String> =
        api.getAuthorizationUrl(block)

    suspend fun getToken(uid: PassportUid, options: PassportCredentials): Result<PassportToken> = api.getToken(uid, options)

    suspend fun getToken(uid: PassportUid): Result<PassportToken> = api.getToken(uid)
}
