package deeplinks

import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction

/** Actions a screen handles itself before they are opened as screens: the first handler to claim an action wins. */
class LocalDeeplinkResolver {

    private val handlers = mutableListOf<(BaseDeeplinkAction) -> DeeplinkResult>()

    fun addHandler(handler: (BaseDeeplinkAction) -> DeeplinkResult) {
        handlers += handler
    }

    fun addHandler(handler: DeeplinkHandler) = addHandler(handler::handle)

    /** What the screen does when a sheet a link opened over it is dismissed, and when a link asks it to reload. */
    private var onDismiss: (() -> Unit)? = null
    private var onRefresh: (() -> Unit)? = null

    fun setOnDismissListener(listener: () -> Unit) {
        onDismiss = listener
    }

    fun setOnRefreshListener(listener: () -> Unit) {
        onRefresh = listener
    }

    /** True when a handler took [action]. */
    fun resolve(action: BaseDeeplinkAction): Boolean = handlers.any { it(action) is DeeplinkResult.Handled }
}

fun interface DeeplinkHandler {
    fun handle(deeplink: BaseDeeplinkAction): DeeplinkResult
}

sealed interface DeeplinkResult {
    /** Handled; [next] are the links to open after it. */
    data class Handled(val next: List<Any>, val result: Any?) : DeeplinkResult
    object NotHandled : DeeplinkResult
}
