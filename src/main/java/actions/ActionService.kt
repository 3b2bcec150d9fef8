package actions

import android.content.Context
import com.github.terrakok.cicerone.Screen
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen

/** Turns a server's action link (insurance, offers, landings) into the screen that shows it: its web page. */
class ActionService(private val context: Context) {

    /** The wallet while it is shown, which binds a new card. */
    var paymentAction: DefaultUiCameraModeViewImpl? = null

    fun createScreen(actionUrl: String?, actionTitle: String?): Screen? =
        actionUrl?.takeIf { it.isNotBlank() }?.let { WebBottomScreen(it, actionTitle) }
}
