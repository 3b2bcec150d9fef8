/*
 * Shortcut data, all nullable: height, EatsKitResponse, LandingResponse, and backgroundColor and
 * backgroundImage strings.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class ShortcutResponse(
    val height: Int?,
    val eatsKit: EatsKitResponse?,
    val landing: LandingResponse?,
    val backgroundColor: String?,
    val backgroundImage: String?
) : Serializable
