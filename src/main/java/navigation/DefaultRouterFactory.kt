package navigation

/** The router that an activity or a navigation stack of the station SDK gets by default. */
open class DefaultRouterFactory : ru.elranor.navigation.Router()
