package dependencies

import di.AppComponent

/**
 * Holds the application's object graph. The Application sets it in onCreate, before any activity
 * reads it.
 */
object AppDependencies {

    private var component: AppComponent? = null

    fun init(component: AppComponent) {
        this.component = component
    }

    fun appComponent(): AppComponent =
        checkNotNull(component) { "AppDependencies.init was not called" }
}
