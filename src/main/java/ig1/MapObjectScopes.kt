package ig1

import references.ReferencesCache

/** The placemarks that the map plugin's methods act on, found by id among the map objects it keeps. */
class PlacemarkMapObjectScope(val mapObjects: ReferencesCache)

/** The circles that the map plugin's methods act on, found by id among the map objects it keeps. */
class CircleMapObjectScope(val mapObjects: ReferencesCache)
