package ru.brarinor.flutter_yandex_mapkit.methods

import references.ReferencesCache

/** The placemarks that the map plugin's methods act on, found by id among the map objects it keeps. */
class PlacemarkMapObjectScope(val mapObjects: ReferencesCache)

/** The circles that the map plugin's methods act on, found by id among the map objects it keeps. */
class CircleMapObjectScope(val mapObjects: ReferencesCache)
