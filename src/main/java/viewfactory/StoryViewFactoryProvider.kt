package viewfactory

/** The stories' views are built from the same things as the home page's. */
internal typealias StoryViewFactoryProvider = HomeViewFactoryProvider
