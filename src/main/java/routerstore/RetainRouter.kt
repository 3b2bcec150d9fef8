package routerstore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import navigation.Router

/**
 * The router kept for owner across configuration changes: the first call stores [router], later
 * calls for the same owner return the stored one.
 */
fun retainRouter(owner: ViewModelStoreOwner, router: Router): Router {
    val holder = ViewModelProvider(owner)[RouterHolder::class.java]
    return holder.router ?: router.also { holder.router = it }
}

class RouterHolder : ViewModel() {
    var router: Router? = null
}
