/*
 * A horizontally scrolling strip of chips. setState hands a chip list to an adapter backed by a
 * ChipsStore. Each bound ChipView gets its text, theme-resolved colors for the selected or default
 * look, and a ChipClickListener built from this view and the bound item. The init block sets up
 * the non-vertical layout manager, the adapter, no item animations and spacing from itemSpacing.
 * buttonClickListener can only be assigned through setOnButtonClickListener.
 */
package com.yandex.bank.widgets.common.chip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chips.ChipClickListener
import chips.ChipListItem
import chips.ChipsStore
import com.yandex.bank.core.utils.ColorModel
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import androidx.viewbinding.ViewBinding
import adapters.DelegatesAdapter
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.recycler.SpacingItemDecoration
import ru.yandex.mobile.gasstations.R
import dimensions.dpi as dp

class ChipListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs, 0) {

    private val chipsStore = ChipsStore()
    /**
     * The adapter is lazy but is first read in init, where it is assigned as the adapter. The
     * delegate creates each item view as a ChipView wrapped in a ViewBinding whose root is that
     * chip, and it accepts every Chip item.
     */
    private val chipsAdapter: DelegatesAdapter<ChipListItem.Chip> by lazy {
        DelegatesAdapter(
            chipsStore,
            adapterDelegateViewBinding<ChipListItem.Chip, ChipListItem.Chip, ViewBinding>(
                { _: LayoutInflater, parent: ViewGroup -> ChipView(parent).let { chipView -> ViewBinding { chipView } } },
                { item: ChipListItem.Chip, _: List<ChipListItem.Chip>, _: Int -> item is ChipListItem.Chip },
            ) {
                bind {
                    // Only item views that are chips get bound
                    (binding.root as? ChipView)?.let { chip ->
                        val state = item
                        chip.setText(state.text.toCharSequence(chip.context))
                        // Comparing with true means a null selected value gets the default colors,
                        // the same as false.
                        if (state.selected == true) {
                            chip.setColors(
                                bgColor = ColorModel.Attr(R.attr.bankColor_control_activeDark).resolveColor(chip.context),
                                textColor = ColorModel.Attr(R.attr.bankColor_textIcon_primaryInverted).resolveColor(chip.context),
                            )
                        } else {
                            chip.setColors(
                                bgColor = ColorModel.Attr(R.attr.bankColor_control_default).resolveColor(chip.context),
                                textColor = ColorModel.Attr(R.attr.bankColor_textIcon_primary).resolveColor(chip.context),
                            )
                        }
                        // The lambda reads item only when it is invoked, not when the listener is
                        // created.
                        chip.setOnClickListener(ChipClickListener(this@ChipListView) { item })
                    }
                }
            },
        )
    }

    var buttonClickListener: ((ChipListItem.Chip) -> Unit)? = null
        private set

    init {
        // canScrollVertically returns false, so this layout manager never scrolls vertically.
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        adapter = chipsAdapter
        clipToPadding = false
        // With no item animator, changes to the item list appear without animation.
        itemAnimator = null

        // Adds 8 dp of space between chips.
        addItemDecoration(SpacingItemDecoration(itemSpacing) { it > 0 })
    }

    fun setState(state: ChipsState) {
        // The adapter's items are replaced wholesale by state.chips.
        chipsAdapter.items = state.chips
    }

    fun setOnButtonClickListener(listener: (ChipListItem.Chip) -> Unit) {
        // The setter of buttonClickListener is private, so this method is the only way to set it
        // from outside.
        buttonClickListener = listener
    }

    data class ChipsState(val chips: List<ChipListItem.Chip>) {
        /**
         * This prints "State(chips=...)" instead of the data class's default "ChipsState(...)"
         * form.
         */
        override fun toString(): String = "State(chips=$chips)"
    }

    companion object {
        /**
         * This value is also passed to the SpacingItemDecoration added in init.
         */
        @Deprecated("")
        @JvmField
        val itemSpacing = 8.dp
    }
}
