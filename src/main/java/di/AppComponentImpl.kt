package di

import android.app.Application

/**
 * The application's object graph, wired by hand. Each member is created once, on first use.
 */
class AppComponentImpl(val application: Application) : AppComponent {

    private val launchStateHolder = LaunchStateHolder()

    override fun launchStateHolder(): LaunchStateHolder = launchStateHolder
}
