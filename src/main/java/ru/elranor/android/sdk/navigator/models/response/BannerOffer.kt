/*
 * One offer entry shown with a banner; subtitle and iconPath may be null.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class BannerOffer(
    val id: String,
    val title: String,
    val subtitle: String?,
    val iconPath: String?,
    val redirectUrl: String
) : Serializable
