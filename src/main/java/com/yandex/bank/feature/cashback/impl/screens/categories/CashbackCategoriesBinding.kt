/*
 * A ViewBinding built by hand that holds the cashback category screen's views. The caller supplies
 * the root and every child view.
 */
package com.yandex.bank.feature.cashback.impl.screens.categories

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.SnackbarView

/** The views of layout/bank_sdk_cashback_category_fragment. */
class CashbackCategoriesBinding(
    private val rootView: ConstraintLayout,
    val cashbackRecycler: RecyclerView,
    val error: ErrorView,
    val progressGroup: Group,
    val selectButton: BankButtonView,
    val snackbar: SnackbarView
) : ViewBinding {
    /**
     * The covariant return type narrows getRoot from View to ConstraintLayout.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
