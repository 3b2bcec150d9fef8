/*
 * Supplies an activity's Koin scope, held in the activity's ScopeViewModel so the scope outlives
 * configuration changes. On the activity's onCreate event, the observer gets the ViewModel from
 * the activity's store and reuses its scope if one is set. Otherwise it looks up or creates a
 * scope under the ViewModel's scope id, qualified by the activity class, and stores it back.
 * getValue returns that scope and fails until onCreate has run.
 */
package com.yandex.plus.pay.ui.core.internal.di

import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.koin.core.Koin
import org.koin.core.scope.Scope
import qualifier.TypeQualifier
import scopes.getScopeId
import viewmodel.ScopeViewModel

/**
 * Provides an isolated koin scope for [activity], stored in the activity's view model.
 *
 * @param activity [ComponentActivity] for which scope will be provided.
 * @param koin [Koin] to use for looking up or creating scopes.
 */
internal class IsolatedActivityScopeDelegate(
    private val activity: ComponentActivity,
    private val koin: Koin
) : ReadOnlyProperty<LifecycleOwner, Scope> {

    /**
     * Set on each onCreate and null before it, which getValue rejects.
     */
    private var scope: Scope? = null

    init {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {

            override fun onCreate(owner: LifecycleOwner) {
                val viewModel = ViewModelLazy(
                    viewModelClass = ScopeViewModel::class,
                    storeProducer = { activity.viewModelStore },
                    factoryProducer = { activity.defaultViewModelProviderFactory }
                ).value

                scope = viewModel.scope ?: run {
                    val scopeId = viewModel.getScopeId()
                    // Reusing an existing scope with this id avoids creating a second scope under
                    // the same id, which Koin rejects.
                    val alreadyCreatedScope = koin.getScopeOrNull(scopeId)
                    val scopeToSet = alreadyCreatedScope ?: koin.createScope(
                        scopeId = scopeId,
                        qualifier = TypeQualifier(activity::class)
                    )
                    viewModel.scope = scopeToSet
                    scopeToSet
                }
            }

            // Nothing is closed when the activity is destroyed.
            override fun onDestroy(owner: LifecycleOwner) {}

            override fun onResume(owner: LifecycleOwner) {}
            override fun onPause(owner: LifecycleOwner) {}
            override fun onStart(owner: LifecycleOwner) {}
            override fun onStop(owner: LifecycleOwner) {}
        })
    }

    override fun getValue(thisRef: LifecycleOwner, property: KProperty<*>): Scope {
        return checkNotNull(scope) { "Isolated activity scope must not be used before Activity.onCreate" }
    }
}
