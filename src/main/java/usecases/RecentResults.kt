package usecases

import recentsearch.RecentResultsUseCase

/** The recent global search results, told again as they change. */
fun RecentResultsUseCase.getRecentResultsFlow() = flow()
