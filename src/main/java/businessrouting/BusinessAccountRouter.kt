package businessrouting

import androidx.fragment.app.FragmentActivity
import navigation.RouterResumeCallback
import navigation.Screen
import ru.elranor.navigation.Router
import ru.yandex.mobile.gasstations.R

/** The router of the business account's screens. */
class BusinessAccountRouter : Router() {
    fun navigate(screen: Screen) = navigateTo(screen)
    fun route(screen: Screen) = navigateTo(screen)
    fun close() = exit()
}

/** The business account activity's navigator: its screens go into the activity's fragment_container. */
class BusinessAccountResumeCallback(activity: FragmentActivity) : RouterResumeCallback(activity, R.id.fragment_container)
