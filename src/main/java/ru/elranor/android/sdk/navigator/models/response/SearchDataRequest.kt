/*
 * Carries a route id, an optional filter id defaulting to null, and a route as lists of Double
 * values.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class SearchDataRequest(
    val routeId: String,
    val filterId: String? = null,
    val route: List<List<Double>>,
) : Serializable
