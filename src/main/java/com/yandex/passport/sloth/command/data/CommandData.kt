/*
 * Serializable data that each page command carries, one class per command. Properties with
 * defaults are optional in the page's JSON; properties without defaults must be present.
 */
package com.yandex.passport.sloth.command.data

import kotlinx.serialization.Serializable

@Serializable
data class ReadyCommandData(val status: String)

@Serializable
data class FinishWithUrlData(val url: String, val extra: String? = null)

@Serializable
data class FinishWithItemData(val item: String, val target: String? = null)

@Serializable
data class SaveLoginCredentialsData(val login: String, val password: String, val avatarUrl: String? = null)

@Serializable
data class SocialAuthData(val provider: String)

@Serializable
data class SamlSsoAuthData(val url: String)

/**
 * When the page sends no params, the event gets an empty map.
 */
@Serializable
data class SendMetricsData(val event: String, val params: Map<String, String> = emptyMap())

@Serializable
data class StorePhoneNumberData(val number: String)

@Serializable
data class GetCustomEulaStringsData(val keys: List<String> = emptyList())

/**
 * Every field is optional, so an empty object decodes with all fields null.
 */
@Serializable
data class SetPopupSizeData(
    val position: String? = null,
    val height: Int? = null,
    val top: Int? = null,
    val left: Int? = null,
    val right: Int? = null,
)

@Serializable
data class GetXTokenClientIdData(val clientId: String? = null)

/**
 * The uid is null when the page omits it.
 */
@Serializable
data class GetOtpData(val uid: Long? = null)
