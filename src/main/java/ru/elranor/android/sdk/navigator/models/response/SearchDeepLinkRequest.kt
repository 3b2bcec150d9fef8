/*
 * Wraps a list of points, each point a list of Double values, in a serializable request.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class SearchDeepLinkRequest(
    val points: List<List<Double>>
) : Serializable
