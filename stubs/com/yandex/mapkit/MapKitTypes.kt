// Stand-in for MapKit's top-level value types (com.yandex.mapkit): screen points and rects, request
// points, animations, localized values and spannable strings, as plain values.
package com.yandex.mapkit

import com.yandex.mapkit.geometry.Point
import java.io.Serializable

data class ScreenPoint @JvmOverloads constructor(val x: Float = 0f, val y: Float = 0f)

data class ScreenRect @JvmOverloads constructor(
    val topLeft: ScreenPoint = ScreenPoint(),
    val bottomRight: ScreenPoint = ScreenPoint(),
)

enum class RequestPointType { WAYPOINT, VIAPOINT }

data class RequestPoint(
    val point: Point,
    val type: RequestPointType,
    val pointContext: String?,
    val drivingArrivalPointId: String?,
) : Serializable

class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH, LINEAR }
}

data class LocalizedValue(val value: Double, val text: String) : Serializable

data class SpannableString(val text: String, val spans: List<Span> = emptyList()) : Serializable {
    data class Span(val begin: Int, val end: Int) : Serializable
}
