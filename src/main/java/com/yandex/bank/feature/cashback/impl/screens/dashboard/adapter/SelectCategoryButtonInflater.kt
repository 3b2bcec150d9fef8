/*
 * Gives each select-categories button a LayoutInflater taken from its parent's context, keeping
 * that context's theme.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

object SelectCategoryButtonInflater : (ViewGroup) -> LayoutInflater {

    override fun invoke(parent: ViewGroup): LayoutInflater {
        return LayoutInflater.from(parent.context)
    }
}
