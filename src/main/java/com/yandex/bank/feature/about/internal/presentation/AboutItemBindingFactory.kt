/*
 * Supplies a LayoutInflater taken from the parent ViewGroup's context, so inflated rows use that
 * context's theme.
 */
package com.yandex.bank.feature.about.internal.presentation

import android.view.LayoutInflater
import android.view.ViewGroup

internal object AboutItemBindingFactory : Function1<ViewGroup, LayoutInflater> {
    override operator fun invoke(parent: ViewGroup): LayoutInflater {
        return LayoutInflater.from(parent.context)
    }
}
