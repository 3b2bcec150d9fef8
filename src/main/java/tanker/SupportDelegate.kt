package tanker

import com.github.terrakok.cicerone.Screen
import ru.elranor.android.sdk.navigator.api.LocationStore

/**
 * The app's support chat as the station SDK's support chooser sees it (TankerSdk.locationStore).
 * The app offers no chat screen of its own there, so the chooser falls back to the feedback form.
 */
class SupportDelegate : LocationStore {
    override fun isChatEnabled(): Boolean = false

    override fun chatScreen(): Screen? = null
}
