package actions

import android.content.Context
import com.github.terrakok.cicerone.Screen
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen

/**
 * Turns a server's action link (insurance, offers, landings) into the screen that shows it: its web page. The card
 * binding action ([BIND_CARD_ACTION]) opens no page: the wallet shown ([paymentAction]) binds a new card.
 */
class ActionService(private val context: Context) {

    /** The wallet while it is shown, which binds a new card. */
    var paymentAction: DefaultUiCameraModeViewImpl? = null

    fun createScreen(actionUrl: String?, actionTitle: String?): Screen? {
        if (actionUrl == BIND_CARD_ACTION) {
            paymentAction?.bindCard()
            return null
        }
        return actionUrl?.takeIf { it.isNotBlank() }?.let { WebBottomScreen(it, actionTitle) }
    }

    companion object {
        /** The action link of the wallet's "add card" row. */
        const val BIND_CARD_ACTION = "/payment/bind-card"
    }
}
