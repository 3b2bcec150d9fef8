package shimmer

/** The station card's review placeholder. */
typealias ShimmerItem = viewholders.FeedbackLoadingItem
