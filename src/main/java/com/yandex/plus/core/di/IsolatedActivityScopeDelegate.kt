/*
 * Provides a Koin scope tied to an activity, as a read-only property delegate. When the activity's
 * onCreate fires, a lifecycle observer reuses the scope held by a ScopeHandlerViewModel. If there
 * is none, it finds or creates one under that view model's scope id and stores it back. Reading
 * the property before then, or after the Koin provider returned null, throws
 * IllegalStateException.
 */
package com.yandex.plus.core.di

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.koin.androidx.scope.ScopeHandlerViewModel
import org.koin.core.component.getScopeId
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.koin.core.Koin
import org.koin.core.scope.Scope
import org.koin.core.qualifier.TypeQualifier

internal class IsolatedActivityScopeDelegate(
    private val activity: ComponentActivity,
    private val koinProvider: () -> Koin?
) : ReadOnlyProperty<LifecycleOwner, Scope> {
    /**
     * Stays null until onCreate has run with a Koin instance available.
     */
    private var scope: Scope? = null

    init {
        activity.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    val activityScopeVM by activity.viewModels<ScopeHandlerViewModel>()
                    val existingScope = activityScopeVM.scope

                    // A scope kept in the view model survives configuration changes
                    scope =
                        if (existingScope != null) {
                            existingScope
                        } else {
                            // With no Koin, onCreate returns without assigning, so getValue keeps
                            // throwing.
                            val koin = koinProvider.invoke() ?: return
                            val scopeId = activityScopeVM.getScopeId()
                            // Looking up the id first reuses a scope Koin already holds for this
                            // view model; a new one is qualified by the activity's class.
                            val koinScope =
                                koin.getScopeOrNull(scopeId) ?: koin.createScope(
                                    scopeId,
                                    TypeQualifier(activity::class)
                                )
                            activityScopeVM.scope = koinScope
                            koinScope
                        }
                }
            }
        )
    }

    override fun getValue(thisRef: LifecycleOwner, property: KProperty<*>): Scope {
        return checkNotNull(scope) { "Isolated activity scope must not be used before Activity.onCreate" }
    }
}
