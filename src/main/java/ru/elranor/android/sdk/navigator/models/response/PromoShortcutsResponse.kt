/*
 * Describes a list of promo shortcuts, each with a required id and optional display fields, all
 * kept as strings and Java-serializable.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class PromoShortcutsResponse(
    val shortcuts: List<Shortcut>?,
) : Serializable {

    data class Shortcut(
        val id: String,
        val title: String?,
        val imageUrl: String?,
        val actionUrl: String?,
        val backgroundColor: String?,
        val priority: String?,
    ) : Serializable
}
