package scopes

import androidx.fragment.app.Fragment
import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope

/** The Koin scope of the pay screen (activity) that shows this fragment. */
internal fun Fragment.requireScope(): Scope = (requireActivity() as KoinScopeComponent).scope
