package messenger

import com.yandex.messaging.Analytics
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.profile.Profiles

/**
 * The SDK's object graph, wired by hand from the host's configuration. The messenger server is
 * reached at the URLs that the system properties messenger.api.url, messenger.file.url and
 * messenger.socket.url give (the stand-in server's addresses in runs and tests).
 */
class SdkComponentImpl(private val configuration: MessengerSdkConfiguration) : SdkComponent {

    private val analytics = Analytics()

    private val profiles by lazy {
        Profiles(
            Profile(
                System.getProperty(API_URL, API_URL),
                System.getProperty(FILE_URL, FILE_URL),
                System.getProperty(SOCKET_URL, SOCKET_URL),
                configuration.pushTokenProvider,
                configuration.applicationContext,
                configuration.chatIntentProvider,
            )
        )
    }

    private val scopeProvider = ScopeProvider()

    private val appInitializer by lazy { AppInitializer(configuration) }

    private val startupManager by lazy { StartupManager(analytics) }

    override fun configuration(): MessengerSdkConfiguration = configuration

    override fun profiles(): Profiles = profiles

    override fun analytics(): Analytics = analytics

    override fun scopeProvider(): ScopeProvider = scopeProvider

    override fun appInitializer(): AppInitializer = appInitializer

    override fun startupManager(): StartupManager = startupManager

    companion object {
        const val API_URL = "messenger.api.url"
        const val FILE_URL = "messenger.file.url"
        const val SOCKET_URL = "messenger.socket.url"
    }
}
