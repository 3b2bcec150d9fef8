/*
 * Shows a loading row as a ProgressBar built in code rather than inflated, so no layout resource
 * is needed; binding sets nothing.
 */
package viewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import listitems.LoadingState
import recycler.BaseViewHolder
import recycler.ViewHolderFactory

/** The row shown while a list loads (LoadingState). */
class ProgressViewHolder(view: ProgressBar) : BaseViewHolder<LoadingState>(view) {

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) = ProgressViewHolder(
            ProgressBar(parent.context).apply {
                // Stretches across the list's width while keeping the bar's own height.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        )
    }

    override fun bind(model: LoadingState) = Unit
}
