/*
 * Shows one row of day choices from a Split.Days, using one inflated TextView per item tagged with
 * that item. Assigning days rebuilds the children and preselects the item whose value equals
 * selectedValue. Clicks are accepted only while selectionEnabled is true; they report the item
 * through onItemClick and then mark it. updateSelection matches children by value, and onMeasure
 * gives every child an equal width.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.checkout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import click.setOnSafeClickListener
import metrics.Dimens
import ru.elranor.android.sdk.navigator.models.data.Split
import androidx.core.view.children
import ru.yandex.mobile.gasstations.R

class SplitDaysView(context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    var onItemClick: (Split.DayItem) -> Unit = {}

    /**
     * Each assignment removes all children and recreates the views and their handlers, and null
     * leaves the row empty. selectedItem is not cleared here; it is replaced only when an item
     * matches.
     */
    var days: Split.Days? = null
        set(value) {
            field = value

            removeAllViews()

            value?.items?.forEachIndexed { index, item ->
                val view = (layoutInflater.inflate(R.layout.tanker_item_split_day, this, false) as TextView).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (36 * Dimens.density).toInt()
                    ).also {
                        if (index != 0) {
                            // A 12dp margin goes before every item except the first, matching the
                            // gaps that onMeasure subtracts.
                            it.leftMargin = (12 * Dimens.density).toInt()
                        }
                    }
                    text = item.text
                    tag = item
                }
                view.setOnSafeClickListener {
                    // While selectionEnabled is false the click is dropped and onItemClick is not
                    // called.
                    val clickedItem = (it.tag as? Split.DayItem)
                        .takeIf { selectionEnabled }
                        ?: return@setOnSafeClickListener

                    // The listener runs before selectedItem changes, so it still sees the previous
                    // selection.
                    onItemClick(clickedItem)

                    selectedItem = clickedItem

                    updateSelection()
                }
                addView(view)

                if (item.value == value.selectedValue) {
                    selectedItem = item
                    updateSelection()
                }
            }
        }

    var selectedItem: Split.DayItem? = null

    /**
     * Changing this does not refresh the children, so call updateSelection afterwards.
     */
    var selectionEnabled: Boolean = false

    fun updateSelection() {
        val clickedItem = selectedItem ?: return
        children.forEach {
            it.isSelected = false
            it.isEnabled = true
        }
        children.find { (it.tag as? Split.DayItem)?.value == clickedItem.value }?.also {
            // When selectionEnabled is false the matched child ends up neither selected nor
            // enabled, while every other child is enabled.
            it.isSelected = selectionEnabled
            it.isEnabled = selectionEnabled
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Children share the width equally, separated by 12dp gaps.
        val width = (measuredWidth.toFloat() - (16 - 4) * Dimens.density * (childCount - 1) - paddingStart - paddingEnd) / childCount
        children.forEach {
            it.measure(
                View.MeasureSpec.makeMeasureSpec(width.toInt(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(it.measuredHeight, View.MeasureSpec.EXACTLY)
            )
        }

        children.firstOrNull()?.also {
            setMeasuredDimension(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(it.measuredHeight, View.MeasureSpec.EXACTLY))
        }
    }
}
