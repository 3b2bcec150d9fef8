package screens

import android.net.Uri
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.mvp.StateMapper

/**
 * A view model of a screen whose state is shown as it is, that the server's content links from.
 */
abstract class ScreenViewModel<S : Any>(initialState: () -> S) : BaseViewModel<S, S>(initialState, StateMapper { it }) {

    /** Opens a link tapped in the screen's content; false when it is no link the SDK knows. */
    abstract fun handleDeeplink(uri: Uri): Boolean

    abstract fun refresh()

    abstract fun openLink(link: String)
}
