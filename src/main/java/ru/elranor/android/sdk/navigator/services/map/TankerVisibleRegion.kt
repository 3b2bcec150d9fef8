/*
 * Stores a map region as four separate corner points, serializable as one value.
 */
package ru.elranor.android.sdk.navigator.services.map

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.Point

data class TankerVisibleRegion(
    val topLeft: Point,
    val topRight: Point,
    val bottomLeft: Point,
    val bottomRight: Point,
) : Serializable
