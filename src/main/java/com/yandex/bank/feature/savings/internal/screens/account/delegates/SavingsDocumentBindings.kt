package com.yandex.bank.feature.savings.internal.screens.account.delegates

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.design.spoiler.SpoilerTextView
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout

/** The views of layout/bank_sdk_savings_widget_document: its title and the container of its buttons. */
class SavingsDocumentWidgetBinding(
    private val rootView: LinearLayoutCompat,
    val buttonsContainer: LinearLayoutCompat,
    val title: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): LinearLayoutCompat = rootView
}

/** The views of layout/bank_sdk_savings_widget_document_button. */
class DocumentButtonBinding(
    private val rootView: ConstraintLayout,
    val icon: AppCompatImageView,
    val iconShimmer: ShimmerFrameLayout,
    val title: AppCompatTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

/** The views of layout/bank_sdk_savings_widget_interest: its title, total, subtitle and the months' list. */
class InterestWidgetBinding(
    private val rootView: ConstraintLayout,
    val details: RecyclerView,
    val subtitle: AppCompatTextView,
    val title: AppCompatTextView,
    val titleBalance: SpoilerTextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}

/** The views of layout/bank_sdk_savings_widget_interest_month: a month and its interest. */
class DetailsWidgetBinding(private val rootView: LinearLayoutCompat, val label: AppCompatTextView, val text: SpoilerTextView) : ViewBinding {
    override fun getRoot(): LinearLayoutCompat = rootView
}
