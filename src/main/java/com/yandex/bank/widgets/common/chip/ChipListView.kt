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
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.recycler.SpaceItemDecoration
import ru.yandex.mobile.gasstations.R
import units.dpToPx

/**
 * Horizontal chip strip. The adapter is created lazily, but init reads it right away, after
 * chipsStore is already set.
 */
class ChipListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs, 0) {

    private val chipsStore = ChipsStore()
    private val chipsAdapter: vh.e<ChipListItem.Chip> by lazy {
        vh.e(
            chipsStore,
            wh.b_2(
                { _: LayoutInflater, parent: ViewGroup -> ChipView(parent) },
                { item: ChipListItem.Chip, _: List<ChipListItem.Chip>, _: Int -> item is ChipListItem.Chip },
                fun wh.a_2<ChipListItem.Chip, d3.a_2>.() {
                    W {
                        // Only item views that are chips get bound
                        (a as? ChipListItem)?.let { chip ->
                            val state = X()
                            chip.setText(state.text.toCharSequence(chip.context))
                            // A null selected flag counts as unselected and gets the default
                            // colors.
                            if (state.selected == true) {
                                chip.setColors(
                                    bgColor = v0.p(chip.context, R.attr.bankColor_control_activeDark),
                                    textColor = v0.p(chip.context, R.attr.bankColor_textIcon_primaryInverted),
                                )
                            } else {
                                chip.setColors(
                                    bgColor = v0.p(chip.context, R.attr.bankColor_control_default),
                                    textColor = v0.p(chip.context, R.attr.bankColor_textIcon_primary),
                                )
                            }
                            // Setting the listener on every bind replaces the one left by the item
                            // this view showed before.
                            chip.setOnClickListener(ChipClickListener(this@ChipListView, this))
                        }
                    }
                },
                { parent: ViewGroup -> LayoutInflater.from(parent.context) },
            ),
        )
    }

    /**
     * Stays null until setOnButtonClickListener is called; the private setter keeps that the only
     * way to assign it.
     */
    var buttonClickListener: ((ChipListItem.Chip) -> Unit)? = null
        private set

    init {
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun E(): Boolean = false
        }
        adapter = chipsAdapter
        // Lets chips draw into the padding while scrolling instead of being cut at the edge.
        clipToPadding = false
        // With no animator, the chip colors change at once when the list is replaced.
        itemAnimator = null

        // Adds 8 dp of space below each chip only.
        addItemDecoration(SpaceItemDecoration(bottom = itemSpacing))
    }

    fun setState(state: ChipsState) {
        chipsAdapter.R(state.chips)
    }

    fun setOnButtonClickListener(listener: (ChipListItem.Chip) -> Unit) {
        buttonClickListener = listener
    }

    data class ChipsState(val chips: List<ChipListItem.Chip>) {
        override fun toString(): String = "State(chips=$chips)"
    }

    companion object {
        @Deprecated("")
        @JvmField
        val itemSpacing = dpToPx(8)
    }
}
