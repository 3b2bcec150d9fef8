package messenger

import com.yandex.messaging.Analytics
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.profile.Profiles
import ru.yandex.mobile.gasstations.R

/**
 * The SDK's object graph, wired by hand from the host's configuration. The messenger server is
 * reached at the URLs that the system properties messenger.api.url, messenger.file.url and
 * messenger.socket.url give (the stand-in server's addresses in tests), else at the strings messenger_api_url,
 * messenger_file_url and messenger_socket_url.
 */
class SdkComponentImpl(private val configuration: MessengerSdkConfiguration) : SdkComponent {

    private val analytics = Analytics()

    private val profiles by lazy {
        Profiles(
            Profile(
                System.getProperty(API_URL) ?: configuration.applicationContext.getString(R.string.messenger_api_url),
                System.getProperty(FILE_URL) ?: configuration.applicationContext.getString(R.string.messenger_file_url),
                System.getProperty(SOCKET_URL) ?: configuration.applicationContext.getString(R.string.messenger_socket_url),
                configuration.pushTokenProvider,
                configuration.applicationContext,
                configuration.chatIntentProvider,
            )
        )
    }

    private val scopeProvider = ScopeProvider()

    private val appInitializer by lazy { AppInitializer(configuration) }

    private val startupManager = StartupManager(analytics)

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
