/*
 * Optional title plus the list of route stations.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class SearchRouteResponse(
    val title: String? = null,
    val stations: List<SearchRouteItem>
) : Serializable {
    companion object {
        /**
         * Shared instance with a null title and no stations.
         */
        val EMPTY = SearchRouteResponse(
            stations = emptyList()
        )
    }
}
