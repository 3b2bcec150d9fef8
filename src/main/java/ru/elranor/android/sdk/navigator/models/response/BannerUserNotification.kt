/*
 * Notification attached to a banner, identified by id, with optional main-screen, layer-screen and
 * intro-screen parts.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class BannerUserNotification(
    val id: String,
    val mainScreenBanner: MainScreenBanner?,
    val layerScreenBanner: LayerScreenBanner?,
    val introScreenConfig: IntroScreenConfig?
): Serializable
