package com.yandex.passport.api

import android.net.Uri

/** The SDK's calls for applications; each returns a Result instead of throwing. */
interface KPassportApi {
    suspend fun getAccount(uid: PassportUid): Result<PassportAccount>
    suspend fun getAccounts(filter: PassportFilter): Result<List<PassportAccount>>
    suspend fun getCurrentAccount(): Result<PassportAccount?>
    suspend fun getToken(uid: PassportUid): Result<PassportToken>
    suspend fun getToken(uid: PassportUid, credentials: PassportCredentials): Result<PassportToken>
    suspend fun dropToken(token: String): Result<Unit>
    suspend fun getAuthorizationUrl(block: PassportAuthorizationUrlProperties.Builder.() -> Unit): Result<String>
    suspend fun setStashValue(uid: PassportUid, cell: KPassportStashCell, value: String?): Result<Unit>
    suspend fun logout(uid: PassportUid): Result<Unit>

    /** The account's profile page, opened signed in. */
    suspend fun getAccountManagementUrl(uid: PassportUid): Result<Uri>
}

/** The name SDK screens use for the same API. */
typealias PassportApi = KPassportApi

/** Result of auto-login: the account, and whether the user must confirm it first. */
data class PassportAutoLoginResult(val account: PassportAccount, val isConfirmationRequired: Boolean)

/** A login and password handed to the SDK by an application. */
interface PassportUserCredentials {
    val environment: PassportEnvironment
    val login: String
    val password: String
}
