/*
 * Extends the public API with auto-login, its smartlock switch, sign-in by login and password, and
 * an intent factory. Every call returns a Result.
 */
package com.yandex.passport.api.limited

import android.content.Context
import com.yandex.passport.api.KPassportApi
import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportAutoLoginProperties
import com.yandex.passport.api.PassportAutoLoginResult
import com.yandex.passport.api.PassportIntentFactory
import com.yandex.passport.api.PassportUserCredentials

/** Calls for the maker's own applications on top of [KPassportApi]. */
interface KPassportLimitedApi : KPassportApi {
    val intentFactory: KPassportIntentFactory
    suspend fun setAutoLoginFromSmartlockDisabled(disabled: Boolean): Result<Unit>
    suspend fun isAutoLoginFromSmartlockDisabled(): Result<Boolean>
    suspend fun tryAutoLogin(properties: PassportAutoLoginProperties): Result<PassportAccount>
    /**
     * Unlike the other overload, takes a context and also reports whether the account needs
     * confirmation.
     */
    suspend fun tryAutoLogin(context: Context, properties: PassportAutoLoginProperties): Result<PassportAutoLoginResult>
    suspend fun authorizeByUserCredentials(credentials: PassportUserCredentials): Result<PassportAccount>
}

typealias LimitedPassportApi = KPassportLimitedApi

/**
 * Adds nothing to PassportIntentFactory and only gives the limited API its own type.
 */
interface KPassportIntentFactory : PassportIntentFactory
