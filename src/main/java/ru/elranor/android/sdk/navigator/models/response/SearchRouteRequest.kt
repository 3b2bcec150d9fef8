/*
 * Carries a routeId with its list of Points; filterId may be omitted and defaults to null.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.Point

data class SearchRouteRequest(
    val routeId: String,
    val filterId: String? = null,
    val route: List<Point>
) : Serializable
