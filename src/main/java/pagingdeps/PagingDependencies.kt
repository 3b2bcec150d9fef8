package pagingdeps

import coroutines.DispatcherProvider

/** What a chat's paged source loads with: its pages are read on the [dispatchers]' background (io) dispatcher. */
class PagingDependencies(val dispatchers: DispatcherProvider)
