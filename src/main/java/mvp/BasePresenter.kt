package mvp

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base of the SDK's presenters. Calls go to the attached view, or to [defaultView] while none is
 * attached; work runs in a main-thread scope that lives until [onDestroy].
 */
abstract class BasePresenter<V : Any>(
    private val defaultView: V,
    mainDispatcher: CoroutineDispatcher,
) {
    private var attachedView: V? = null

    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + mainDispatcher)

    val mainScope: CoroutineScope
        get() = scope

    fun presenterScope(): CoroutineScope = scope

    val isViewAttached: Boolean
        get() = attachedView != null

    val view: V
        get() = attachedView ?: defaultView

    val ui: V
        get() = view

    val viewStateOrThrow: V
        get() = view

    open fun attachView(view: V) {
        attachedView = view
    }

    open fun detachView() {
        attachedView = null
    }

    open fun onPause() = Unit

    open fun onResume() = Unit

    open fun onDestroy() {
        detachView()
        scope.cancel()
    }
}
