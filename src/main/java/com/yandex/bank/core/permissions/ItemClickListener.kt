package com.yandex.bank.core.permissions

import android.view.View
import com.yandex.bank.feature.cashback.impl.views.OpenCashbackSelectorButtonView
import entities.SelectCategoryButtonItem

/** A tap on a list row: [action] 1 selects the cashback category of [item] through the listener of [view]. */
internal class ItemClickListener(private val view: Any, private val item: Any, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            1 -> (view as OpenCashbackSelectorButtonView).selectCategoryListener
                ?.onCategorySelected((item as SelectCategoryButtonItem).id.id)
        }
    }
}
