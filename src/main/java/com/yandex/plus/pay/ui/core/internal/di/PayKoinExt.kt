package com.yandex.plus.pay.ui.core.internal.di

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import kotlin.reflect.KClass
import scopes.requireScope

/** Qualifiers of the pay UI's Koin definitions. */
internal object KoinModules {
    val CORE_DISPATCHER: Qualifier = named("pay_ui_core_dispatcher")
}

/** A definition of the screen's own (activity) scope, looked up on first use. */
internal inline fun <reified T : Any> KoinScopeComponent.scopeInject(qualifier: Qualifier? = null): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { scope.get(T::class, qualifier) }

/** A definition of the SDK's root scope, looked up on first use. */
internal inline fun <reified T : Any> KoinComponent.globalInject(qualifier: Qualifier? = null): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { getKoin().get(T::class, qualifier) }

/** A view model of the activity's store, created by the activity's scope with the given parameters. */
internal inline fun <reified VM : ViewModel> ComponentActivity.scopeViewModel(
    noinline parameters: ParametersDefinition? = null,
): Lazy<VM> = ViewModelLazy(VM::class, { viewModelStore }, { scopeViewModelFactory((this as KoinScopeComponent).scope, VM::class, parameters) })

internal fun scopeViewModelFactory(scope: Scope, type: KClass<out ViewModel>, parameters: ParametersDefinition?) =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = scope.get(type, null, parameters) as T
    }

/** A definition of the fragment's screen (activity) scope, looked up on first use. */
internal inline fun <reified T : Any> Fragment.scopeInject(): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { requireScope().get(T::class) }

/** A view model of the fragment's own store, created by its screen's scope. */
internal inline fun <reified VM : ViewModel> Fragment.scopeViewModel(): Lazy<VM> =
    createViewModelLazy(VM::class, { viewModelStore }, factoryProducer = { scopeViewModelFactory(requireScope(), VM::class, null) })
