/*
 * Holds the plaque condition map and tells registered listeners when it changes. Each update
 * copies the map, edits the copy and swaps in a copied PlaqueContext, so a context already passed
 * to a listener is not changed later. Size changes and view switches notify listeners, but
 * addConditionValue updates without notifying.
 */
package com.yandex.plus.home.plaque.data.context

import ck0.PlaqueContext

public class PlusPlaqueContextHelper {

    internal var context: PlaqueContext = PlaqueContext(
        conditionValues = mutableMapOf(
            "PlaquesShown" to emptySet<String>(),
            "PlaquesInteracted" to emptySet<String>(),
            "PlaquesNotInteracted" to emptySet<String>(),
            "PlaquesContainerLength" to null,
            "PlaquesContainerHeight" to null,
        )
    )

    /**
     * Listeners are notified in the order they were added.
     */
    internal val listeners = arrayListOf<ContextListener>()

    private fun notifyListeners(context: PlaqueContext) = listeners.forEach { it.onContextChanged(context) }

    /**
     * Clearing the stored size makes the next onPlaqueContainerSizeChanged call always count as a
     * change and notify.
     */
    public fun onNewCurrentView() {
        updateContext {
            it["PlaquesContainerLength"] = null
            it["PlaquesContainerHeight"] = null
        }
        notifyListeners(context)
    }

    public fun onPlaqueContainerSizeChanged(width: Int, height: Int) {
        val oldWidth = context.conditionValues["PlaquesContainerLength"] as? Int
        val oldHeight = context.conditionValues["PlaquesContainerHeight"] as? Int
        // Acts only when a dimension is missing or differs. For example, stored 100x50 and a call
        // with 100x60 rewrites only the height and notifies once.
        if (oldWidth == null || width != oldWidth || oldHeight == null || height != oldHeight) {
            updateContext {
                if (oldWidth == null || width != oldWidth) {
                    it["PlaquesContainerLength"] = width
                }
                if (oldHeight == null || height != oldHeight) {
                    it["PlaquesContainerHeight"] = height
                }
            }
            notifyListeners(context)
        }
    }

    private fun updateContext(onUpdate: (MutableMap<String, Any?>) -> Unit) {
        val mutableMap = context.conditionValues.toMutableMap()
        onUpdate(mutableMap)
        context = context.copy(conditionValues = mutableMap)
    }

    /**
     * Returns false and changes nothing when the key has no Set (missing or another type) or the
     * value is already in it. Otherwise it stores a new set with the value added and returns true.
     */
    internal fun <T> addConditionValue(key: String, value: T): Boolean {
        val oldSet = context.conditionValues[key] as? Set<*>
        return if (oldSet == null || oldSet.contains(value)) {
            false
        } else {
            updateContext { map ->
                map[key] = oldSet.toMutableSet().also { set -> set.add(value) }
            }
            true
        }
    }

    public interface ContextListener {

        public fun onContextChanged(context: PlaqueContext)
    }
}
