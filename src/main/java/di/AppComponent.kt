package di

/**
 * The application's object graph, as the screens see it.
 */
interface AppComponent {
    fun launchStateHolder(): LaunchStateHolder
}
