/*
 * Publishes a snapshot of plaque conditions that merges the helper's shared context with values
 * for the current view. The helper pushes each change into helperContext through the listener
 * registered in init, and callers set currentView. combine rebuilds the snapshot whenever either
 * flow emits, and the result stays null until currentView is non-null.
 */
package com.yandex.plus.home.plaque.data.context

import ck0.ContextSnapshot
import ck0.ContextValues
import ck0.PlaqueContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

public class PlaqueContextProvider(plusPlaqueContextHelper: PlusPlaqueContextHelper, scope: CoroutineScope) {

    /**
     * Seeded with the helper's context at construction, so combine has a value before any listener
     * call.
     */
    private val helperContext: MutableStateFlow<PlaqueContext> = MutableStateFlow(plusPlaqueContextHelper.context)
    public val currentView: MutableStateFlow<ContextValues?> = MutableStateFlow(null)

    /**
     * Started eagerly in the given scope, so it holds the latest snapshot even without collectors.
     * On a key clash the view wins, e.g. {a=1} + {a=2} gives {a=2}.
     */
    public val contextFlow: StateFlow<ContextSnapshot?> = combine(helperContext, currentView) { context, values ->
        values?.let {
            // Condition values of the view are merged over the helper's ones
            ContextSnapshot(
                context.conditionValues + values.conditionValues,
                values.contractId,
                context.viewId,
                values.region,
                values.version,
                values.language,
                values.platform
            )
        }
    }.stateIn(scope, SharingStarted.Eagerly, null)

    init {
        plusPlaqueContextHelper.listeners.add(object : PlusPlaqueContextHelper.ContextListener {
            override fun onContextChanged(context: PlaqueContext) {
                // A MutableStateFlow does not re-emit a value equal to the current one, so an
                // unchanged context does not rebuild the snapshot.
                helperContext.value = context
            }
        })
    }
}
