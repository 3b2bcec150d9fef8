// Stand-in for MapKit's carpark tap info (com.yandex.mapkit.directions.carparks): plain metadata.
package com.yandex.mapkit.directions.carparks

data class CarparksCarparkTapInfo(val id: String, val type: String, val uri: String?, val group: String?, val price: String?)
