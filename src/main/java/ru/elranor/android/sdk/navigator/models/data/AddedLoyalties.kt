/*
 * Added loyalty cards, each with a name and an optional icon URL.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class AddedLoyalties(val cards: List<Card>) : Serializable {

    data class Card(
        val name: String,
        val iconUrl: String?
    ) : Serializable
}
