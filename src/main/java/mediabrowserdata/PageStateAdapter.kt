package mediabrowserdata

import com.yandex.messaging.paging.PagedLoader
import com.yandex.messaging.ui.starred.LoadStateAdapter

/**
 * The row of a page's load: a progress while it loads, a retry button once it failed, none once
 * it is done. The first page's load ([isInitial]) also tells [onSkeletonVisibilityChanged] whether
 * the list's skeleton shows in its place.
 */
class PageStateAdapter(
    private val isInitial: Boolean,
    onRetry: () -> Unit,
    private val onSkeletonVisibilityChanged: ((Boolean) -> Unit)?,
) : LoadStateAdapter(onRetry) {

    fun setLoadState(loadState: PagedLoader.LoadState) {
        updateState(loadState)
        if (isInitial) onSkeletonVisibilityChanged?.invoke(loadState == PagedLoader.LoadState.LOADING)
    }
}
