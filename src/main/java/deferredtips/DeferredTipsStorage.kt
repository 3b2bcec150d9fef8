package deferredtips

import android.content.SharedPreferences
import introstory.readIds

/** The orders whose tips were already offered, kept as a JSON list under "KEY_ORDERS". */
class DeferredTipsStorage(val preferences: SharedPreferences) {

    fun getOrderIds(): MutableList<String> = readIds(preferences, "KEY_ORDERS")
}
