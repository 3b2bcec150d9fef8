package actions

import android.content.Context
import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.Screen
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen
import ru.elranor.android.sdk.navigator.view.views.ActionWebView
import screens.ViewScreen

/**
 * Turns a server's action link (insurance, offers, landings) into the screen that shows it: its web page. The card
 * binding action ([BIND_CARD_ACTION]) opens no page: the wallet shown ([paymentAction]) binds a new card.
 */
class ActionService(val context: Context) {

    /** The wallet while it is shown, which binds a new card. */
    var paymentAction: DefaultUiCameraModeViewImpl? = null

    fun createScreen(actionUrl: String?, actionTitle: String?): Screen? {
        if (actionUrl == BIND_CARD_ACTION) {
            paymentAction?.bindCard()
            return null
        }
        return actionUrl?.takeIf { it.isNotBlank() }?.let { WebBottomScreen(it, actionTitle) }
    }

    /**
     * The action page [actionUrl] (a server path or a whole link) titled [actionTitle], else [description], drawn
     * as a view (ActionWebView); with [canGoBack] it shows its back bar.
     */
    fun createResolver(actionUrl: String?, actionTitle: String?, description: String?, canGoBack: Boolean?): ViewScreen? =
        actionUrl?.takeIf { it.isNotBlank() }?.let { url ->
            object : ViewScreen {
                override val screenKey = "ActionWebView"
                override fun createView(context: Context) = ActionWebView(context).apply {
                    arguments = bundleOf(
                        ActionWebView.KEY_URL to url,
                        ActionWebView.KEY_TITLE to (actionTitle ?: description),
                        ActionWebView.KEY_CAN_GO_BACK to (canGoBack == true),
                    )
                }
            }
        }

    companion object {
        /** The action link of the wallet's "add card" row. */
        const val BIND_CARD_ACTION = "/payment/bind-card"
    }
}
