/*
 * Holds a user's profile as an immutable value whose equality covers all seven fields. It is
 * Java-serializable.
 */
package ru.yandex.mobile.gasstations.services.settings

import java.io.Serializable

data class UserCredential(
    val login: String,
    val fullName: String?,
    val passportUid: Long,
    val avatarUrl: String?,
    val email: String?,
    val isYandexoid: Boolean,
    val isBetaTester: Boolean
) : Serializable
