/*
 * Supplies the layout inflater for credit account loader views, taken from the parent's context so
 * its theme applies.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import android.view.LayoutInflater
import android.view.ViewGroup

internal object CreditAccountLoaderInflaterFactory : Function1<ViewGroup, LayoutInflater> {
    override fun invoke(parent: ViewGroup): LayoutInflater {
        return LayoutInflater.from(parent.context)
    }
}
