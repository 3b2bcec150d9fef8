/*
 * Holds the optional details of a map object: a point or polygon outline, fuel and pump names, a
 * notification, a power value and a connector status, all nullable and Serializable.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

data class Columns(
    val point: Point?,
    val polygon: List<Point>?,
    val fuels : List<String>?,
    val pumps : List<String>?,
    val notification : String?,
    val maxPower : String?,
    val connectorStatus: ConnectorInfo.Status?,
) : Serializable
