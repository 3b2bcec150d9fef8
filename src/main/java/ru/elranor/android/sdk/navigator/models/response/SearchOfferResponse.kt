/*
 * Wraps the list of SearchOffer items returned for one search.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class SearchOfferResponse(
    val offers: List<SearchOffer>
) : Serializable
