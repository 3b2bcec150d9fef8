/*
 * Wraps a single Double limit value in a serializable request object.
 */
package ru.elranor.android.sdk.navigator.models.request

import java.io.Serializable

data class TaximeterHomeLimitRequest(
    val limit: Double
) : Serializable
