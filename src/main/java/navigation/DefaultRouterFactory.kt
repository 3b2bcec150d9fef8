package navigation

/** The router that an activity of the station SDK gets by default (RouterFactory.create). */
open class DefaultRouterFactory : Router()
