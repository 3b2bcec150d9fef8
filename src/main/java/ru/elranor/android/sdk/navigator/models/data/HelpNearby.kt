/*
 * Serializable holder in which every field is nullable, so absent values stay null instead of
 * taking defaults.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class HelpNearby(
    val isAvailable: Boolean?,
    val isSubscribed: Boolean?,
    val landingUrl: String?,
    val title: String?,
    val subtitle: String?,
    val iconUrl: String?,
    val roundTo: Double?,
    val currencySymbol: String?,
    val donation: String?,
) : Serializable
