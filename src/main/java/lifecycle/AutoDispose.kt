package lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import navigation.Router

/** Hands [router] back, and takes its navigator away when this owner is destroyed. */
fun <T : Router> LifecycleOwner.applyAutoDispose(router: T): T = router.also {
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) = router.removeNavigator()
    })
}
