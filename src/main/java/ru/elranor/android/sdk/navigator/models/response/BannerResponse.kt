/*
 * Pairs two optional banner items, welcome and always; either may be null or absent.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.BannerItem

data class BannerResponse(
    val welcome: BannerItem? = null,
    val always: BannerItem? = null
) : Serializable
