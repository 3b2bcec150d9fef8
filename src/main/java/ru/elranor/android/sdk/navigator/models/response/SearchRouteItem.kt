/*
 * One route station; every field but id and name may be null, including price, coordinates and the
 * SearchRoutePriceType subTextType.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class SearchRouteItem(
    val id: String,
    val name: String,
    val price: Double?,
    val distance: Double?,
    val subText: String?,
    val objectType: Int?,
    val lat: Double?,
    val lon: Double?,
    val diff: Double?,
    val subTextType: SearchRoutePriceType?,
    val oid: String?,
    val formattedPrice: String?
) : Serializable
