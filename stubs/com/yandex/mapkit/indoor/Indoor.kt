// Stand-in for MapKit's indoor plans (com.yandex.mapkit.indoor): types and the listener interface.
package com.yandex.mapkit.indoor

data class IndoorLevel(val id: String, val name: String, val isUnderground: Boolean)

class IndoorPlan(val levels: List<IndoorLevel>, var activeLevelId: String)

interface IndoorStateListener {
    fun onActivePlanFocused(activePlan: IndoorPlan)
    fun onActivePlanLeft()
    fun onActiveLevelChanged(activeLevel: String)
}
