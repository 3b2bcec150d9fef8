package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import android.view.LayoutInflater
import android.view.ViewGroup

/** Supplies the layout inflater for the no-account cells. */
object NoAccountViewFactory : (ViewGroup) -> LayoutInflater {
    /**
     * Inflating from the parent's context gives cells that context's theme.
     */
    override fun invoke(parent: ViewGroup): LayoutInflater = LayoutInflater.from(parent.context)
}
