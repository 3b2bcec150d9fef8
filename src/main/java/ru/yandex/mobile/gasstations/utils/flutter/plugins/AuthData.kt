/*
 * Carries a signed-in user's token and profile fields, which AuthPlugin serializes to JSON for
 * Flutter.
 */
package ru.yandex.mobile.gasstations.utils.flutter.plugins

import androidx.annotation.Keep
import java.io.Serializable

@Keep
internal data class AuthData(
    val token: String,
    val login: String?,
    val uid: String?,
    val avatarUrl: String?,
    val fullName: String?,
    val email: String?,
    val isDeveloper: Boolean
) : Serializable
