package navigation

import com.github.terrakok.cicerone.Command
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.main.MainActivity

/**
 * The main screen's navigator: fragment screens open in its fragment container over the map,
 * dialog screens over the activity, activity screens start their activity. The main router hears when the first fragment screen
 * opens over the map and when the last one closes.
 */
class PermissionsViewImpl(private val mainActivity: MainActivity) : RouterResumeCallback(mainActivity, R.id.fragmentContainer) {

    override fun applyCommands(commands: Array<out Command>) {
        val before = fragmentManager.backStackEntryCount
        super.applyCommands(commands)
        fragmentManager.executePendingTransactions()
        val after = fragmentManager.backStackEntryCount
        if (before == 0 && after > 0) mainActivity.router.onBeforeClose()
        if (before > 0 && after == 0) mainActivity.router.onRouterClosed()
    }
}
