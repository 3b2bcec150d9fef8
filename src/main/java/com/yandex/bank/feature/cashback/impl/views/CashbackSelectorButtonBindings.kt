/*
 * Holds hand-made view bindings for two layouts. Each keeps its root private and returns it from
 * getRoot with its exact type.
 */
package com.yandex.bank.feature.cashback.impl.views

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** The views of layout/bank_sdk_select_new_cashback_item. */
class UserCardsButtonBinding(
    private val rootView: ConstraintLayout,
    val description: TextView,
    val image: AppCompatImageView,
    val imageRecycler: RecyclerView,
    val itemsText: TextView,
    val title: TextView
) : ViewBinding {
    /**
     * Typed as ConstraintLayout so callers need no cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}

/** The view of layout/bank_sdk_cashback_icon_view_item. */
class CashbackIconItemBinding(private val rootView: AppCompatImageView, val cashbackItemImage: AppCompatImageView) : ViewBinding {
    /**
     * The root is itself an image view; cashbackItemImage is passed in apart from it.
     */
    override fun getRoot(): AppCompatImageView = rootView
}
