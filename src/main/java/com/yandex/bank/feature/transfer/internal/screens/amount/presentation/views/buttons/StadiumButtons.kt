/*
 * Builds the pager of the amount screen's bottom buttons: each StadiumButtonState becomes one
 * full-size StadiumButtonView page, and the transformer flattens pages as they leave the middle. A
 * tap reports the page's state and the tapped part, so the caller decides what each does.
 */
package com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.yandex.bank.widgets.common.StadiumButtonView
import ru.yandex.mobile.gasstations.R

/** A page of the amount screen's buttons: back to the receiver's choice, or the receiver with sending on its right. */
internal sealed interface StadiumButtonState {
    object Back : StadiumButtonState
    /**
     * isLoading swaps the send label on the right for an ellipsis.
     */
    data class Stadium(val title: String, val isLoading: Boolean) : StadiumButtonState
    /**
     * An empty page: no title and no right part.
     */
    object None : StadiumButtonState
}

internal class StadiumButtonsAdapter(
    private val onClick: (StadiumButtonState, StadiumButtonView.ClickedPart) -> Unit,
) : RecyclerView.Adapter<StadiumButtonsAdapter.Holder>() {

    /**
     * A plain var: assigning it tells the adapter nothing, so the caller must notify after each
     * change.
     */
    var items: List<StadiumButtonState> = emptyList()

    class Holder(val view: StadiumButtonView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        StadiumButtonView(parent.context).apply {
            // ViewPager2 needs each page to match its parent in both directions.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        when (item) {
            StadiumButtonState.Back -> holder.view.render(holder.view.context.getString(R.string.bank_sdk_transfer_amount_back), null)
            is StadiumButtonState.Stadium -> holder.view.render(item.title, if (item.isLoading) "…" else holder.view.context.getString(R.string.bank_sdk_transfer_amount_send))
            StadiumButtonState.None -> holder.view.render("", null)
        }
        // Set anew on each bind, since a holder is reused for other positions and must report its
        // current item.
        holder.view.setOnPartClickListener { part -> onClick(item, part) }
    }

    override fun getItemCount() = items.size
}

/** Pages away from the middle are shown smaller. */
internal class StadiumPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Position 0 gives 1.0, ±0.5 gives 0.95, and any page a full width or more away stays at
        // 0.9; only height is scaled.
        val scale = 1f - 0.1f * kotlin.math.abs(position).coerceAtMost(1f)
        page.scaleY = scale
    }
}
