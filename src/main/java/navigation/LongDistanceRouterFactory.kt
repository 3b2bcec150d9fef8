package navigation

/** The router of the long-distance payment question (LongDistanceActivity): its answers close it. */
class LongDistanceRouterFactory : DefaultRouterFactory()

fun Router.attach(navigator: Navigator) = setNavigator(navigator)

fun Router.detach() = removeNavigator()

fun Router.close() = exit()
