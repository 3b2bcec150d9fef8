package routing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import navigation.Router

/**
 * Gives a screen its router, kept in the screen's view-model store: a screen that is recreated (a
 * rotation) gets the same router back, with the commands that wait for its navigator.
 */
object RouterFactory {

    internal class RouterHolder : ViewModel() {
        var router: Router? = null
    }

    fun create(owner: ViewModelStoreOwner, router: Router): Router {
        val holder = ViewModelProvider(owner)[RouterHolder::class.java]
        return holder.router ?: router.also { holder.router = it }
    }
}
