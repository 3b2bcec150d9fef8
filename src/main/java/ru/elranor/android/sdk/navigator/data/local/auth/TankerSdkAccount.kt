/*
 * Serializable account holding a token plus optional login, email and uid, with tokenType
 * defaulting to Passport.
 */
package ru.elranor.android.sdk.navigator.data.local.auth

import java.io.Serializable

data class TankerSdkAccount(
    val token: String,
    val login: String?,
    val email: String?,
    val uid: Long?,
    val tokenType: TankerSdkAuthType = TankerSdkAuthType.Passport,
) : Serializable
