/*
 * Offer width and height, Serializable because SearchOffer contains one.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class SearchOfferSize(
    val width: Double,
    val height: Double
) : Serializable
