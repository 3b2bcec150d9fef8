package mediabrowserdata

import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.paging.PagedLoader
import ru.yandex.mobile.gasstations.R

/**
 * The row of a page's load: a progress while it loads, a retry button once it failed, none once
 * it is done. The first page's load ([isInitial]) also tells [onSkeletonVisibilityChanged] whether
 * the list's skeleton shows in its place.
 */
class PageStateAdapter(
    private val isInitial: Boolean,
    private val onRetry: () -> Unit,
    private val onSkeletonVisibilityChanged: ((Boolean) -> Unit)?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var state = PagedLoader.LoadState.COMPLETE

    fun setLoadState(loadState: PagedLoader.LoadState) {
        val shown = itemCount
        state = loadState
        when {
            shown == itemCount -> if (shown > 0) notifyItemChanged(0)
            shown > 0 -> notifyItemRemoved(0)
            else -> notifyItemInserted(0)
        }
        if (isInitial) onSkeletonVisibilityChanged?.invoke(loadState == PagedLoader.LoadState.LOADING)
    }

    override fun getItemCount() = if (state == PagedLoader.LoadState.COMPLETE) 0 else 1

    override fun getItemViewType(position: Int) = state.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == PagedLoader.LoadState.ERROR.ordinal) {
            Button(parent.context).apply {
                setText(R.string.media_browser_retry)
                setOnClickListener { onRetry() }
            }
        } else {
            ProgressBar(parent.context)
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}
