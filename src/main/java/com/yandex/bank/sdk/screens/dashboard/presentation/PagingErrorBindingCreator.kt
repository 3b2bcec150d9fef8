/*
 * Supplies a layout inflater taken from the parent view's context, shared through one companion
 * instance.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import android.view.LayoutInflater
import android.view.ViewGroup

internal class PagingErrorBindingCreator : Function1<ViewGroup, LayoutInflater> {
    override fun invoke(parent: ViewGroup): LayoutInflater {
        return LayoutInflater.from(parent.context)
    }

    companion object {
        val instance = PagingErrorBindingCreator()
    }
}
