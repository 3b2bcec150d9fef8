// Stand-in for MapKit's jam styling types (com.yandex.mapkit.navigation): the colour of each jam type.
package com.yandex.mapkit.navigation

enum class JamType { UNKNOWN, BLOCKED, FREE, LIGHT, HARD, VERY_HARD }

data class JamTypeColor(val jamType: JamType, val jamColor: Int)

data class JamStyle(val colors: List<JamTypeColor>)
