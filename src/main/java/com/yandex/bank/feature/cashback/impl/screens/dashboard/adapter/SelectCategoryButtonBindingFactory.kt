/*
 * Inflates the select-categories button layout without attaching it to the parent and builds the
 * binding from the root view alone; the root must be an OpenCashbackSelectorButtonView, or the
 * cast throws ClassCastException.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.yandex.bank.feature.cashback.impl.views.OpenCashbackSelectorButtonView
import ru.yandex.mobile.gasstations.R
import cashbackbinding.SelectCategoryButtonBinding

internal object SelectCategoryButtonBindingFactory :
    (LayoutInflater, ViewGroup) -> SelectCategoryButtonBinding {

    override fun invoke(inflater: LayoutInflater, parent: ViewGroup): SelectCategoryButtonBinding {
        return SelectCategoryButtonBinding(
            inflater.inflate(
                R.layout.bank_sdk_button_select_categories, parent, false
            ) as OpenCashbackSelectorButtonView
        )
    }
}
