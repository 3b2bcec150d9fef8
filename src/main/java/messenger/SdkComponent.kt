package messenger

import com.yandex.messaging.Analytics
import com.yandex.messaging.profile.Profiles

/** The messenger SDK's object graph, one a process: the host's configuration and what hangs on it. */
interface SdkComponent {
    fun configuration(): MessengerSdkConfiguration

    fun profiles(): Profiles

    /** The profiles, for the screens that act on the current one. */
    fun profileHub(): Profiles = profiles()

    fun analytics(): Analytics

    fun scopeProvider(): ScopeProvider

    fun appInitializer(): AppInitializer

    fun startupManager(): StartupManager
}
