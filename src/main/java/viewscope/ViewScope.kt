package viewscope

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.CoroutineScope

/** The scope of a screen view: cancelled when the view is detached (its lifecycle is destroyed). */
fun LifecycleOwner.viewScope(): CoroutineScope = lifecycle.coroutineScope
