package screens

import android.content.Context
import android.view.View
import accountflow.CheckAccountView

/** The MasterPass account screen's first step: the account check. */
class StartScreen : ViewScreen {
    override fun createView(context: Context): View = CheckAccountView(context)
}
