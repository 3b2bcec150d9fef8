package map

import geo.GeoObject

/** A map object that the map shows as a placemark (a station pin). */
interface PlacemarkItem : GeoObject
