/*
 * Shows a row of day chips built from a Split.Days value, with one inflated TextView per item,
 * each tagged with its DayItem. Setting days rebuilds the row and preselects the item whose value
 * equals selectedValue. A tap changes the selection and calls onItemClick only while selectable is
 * true. updateSelection finds the selected chip by matching DayItem values. onMeasure then gives
 * all chips equal widths and sizes the row to the first chip's height.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.checkout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import clicks.onClick

import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.utils.extensions.childViews

import dimens.DimenUtils

import ru.yandex.mobile.gasstations.R

class SplitDaysView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private val layoutInflater by lazy { LayoutInflater.from(context) }
    /**
     * Each assignment redraws the chips; assigning null returns early and leaves their states as
     * they were.
     */
    private var selectedItem: Split.DayItem? = null
        set(value) {
            field = value
            updateSelection()
        }

    var selectable: Boolean = false
    var onItemClick: (Split.DayItem) -> Unit = {}

    var days: Split.Days? = null
        set(value) {
            field = value
            removeAllViews()
            value?.items?.forEachIndexed { index, dayItem ->
                val view = layoutInflater.inflate(R.layout.tanker_item_split_day, this, false)
                val layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (36 * DimenUtils.density).toInt()
                )
                // Only chips after the first get a left gap, so n chips have n-1 gaps, which is
                // what onMeasure subtracts.
                if (index != 0)
                    layoutParams.leftMargin = (12 * DimenUtils.density).toInt()
                view.layoutParams = layoutParams
                // The cast throws if the layout root is not a TextView.
                val textView = view as TextView
                textView.text = dayItem.text
                textView.tag = dayItem
                textView.onClick { clicked ->
                    (clicked.tag as? Split.DayItem)?.let { item ->
                        if (selectable) {
                            // The callback runs before the selection changes.
                            onItemClick(item)
                            selectedItem = item
                        }
                    }
                }
                addView(view)
                // This runs while the row is still being built, so updateSelection sees only the
                // chips added so far. For items A, B, C with B selected, A and B exist when B is
                // matched. Set selectable before days, or the preselected chip is drawn
                // unselected.
                if (dayItem.value == value.selectedValue) {
                    selectedItem = dayItem
                }
            }
        }

    private fun updateSelection() {
        val selectedItem = selectedItem ?: return
        childViews().forEach {
            it.isSelected = false
            it.isEnabled = true
        }
        val selectedView = childViews().firstOrNull {
            (it.tag as? Split.DayItem)?.value == selectedItem.value
        }
        // When selectable is false, the matched chip is left unselected and disabled while every
        // other chip is enabled.
        selectedView?.isSelected = this.selectable
        selectedView?.isEnabled = this.selectable
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Children share the width equally, separated by 12dp gaps.
        val width = (measuredWidth - (DimenUtils.density * 12 * (childCount - 1)) - paddingStart - paddingEnd) / childCount
        val widthSpec = MeasureSpec.makeMeasureSpec(width.toInt(), MeasureSpec.EXACTLY)
        childViews().forEach {
            // Each chip keeps the height it got in the first pass, which is 36dp from its layout
            // params.
            val heightSpec = MeasureSpec.makeMeasureSpec(it.measuredHeight, MeasureSpec.EXACTLY)
            it.measure(widthSpec, heightSpec)
        }
        // With no children, the size set by super.onMeasure stays.
        childViews().firstOrNull()?.let {
            val heightSpec = MeasureSpec.makeMeasureSpec(it.measuredHeight, MeasureSpec.EXACTLY)
            setMeasuredDimension(widthMeasureSpec, heightSpec)
        }
    }
}
