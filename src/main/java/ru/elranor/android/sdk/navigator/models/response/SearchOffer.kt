/*
 * One search offer with id, title, optional subtitle, icon URL and size.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class SearchOffer(
    val id: String,
    val title: String,
    val subtitle: String?,
    val rightIconUrl: String?,
    val size: SearchOfferSize
) : Serializable
