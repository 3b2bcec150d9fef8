package di

import android.app.Application
import auth.PassportEnvironmentProvider
import ru.yandex.mobile.gasstations.data.PassportInitializer

/**
 * The application's object graph, wired by hand. Each member is created once, on first use.
 */
class AppComponentImpl(val application: Application) : AppComponent {

    private val launchStateHolder = LaunchStateHolder()

    private val environmentProvider by lazy { PassportEnvironmentProvider(application) }

    val passportInitializer by lazy { PassportInitializer(application, environmentProvider) }

    override fun launchStateHolder(): LaunchStateHolder = launchStateHolder

    fun environmentProvider(): PassportEnvironmentProvider = environmentProvider
}
