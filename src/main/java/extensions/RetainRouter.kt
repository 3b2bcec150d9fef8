package extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** Holds an activity's router across its recreation (configuration changes). */
class RetainedRouter : ViewModel() {
    var router: Any? = null
}

/** The router kept for this activity: [router] on first creation, the same one after recreation. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> ViewModelStoreOwner.retainRouter(router: T): T {
    val holder = ViewModelProvider(this)[RetainedRouter::class.java]
    return (holder.router as? T) ?: router.also { holder.router = it }
}
