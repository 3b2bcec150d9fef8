package injection

import aboutscreen.AboutAppUi
import clipboard.ClipboardController
import com.yandex.messaging.ui.about.AboutAppBrick
import di.ActivityComponentImpl
import javax.inject.Provider

/** The about screen's component: a new brick, with its own views, on each get. */
class AboutAppComponentImpl(activityComponentImpl: ActivityComponentImpl) {
    val aboutAppBrickProvider = Provider {
        val activity = activityComponentImpl.activity
        AboutAppBrick(activity, AboutAppUi(activity), activityComponentImpl.router, ClipboardController(activity))
    }
}
