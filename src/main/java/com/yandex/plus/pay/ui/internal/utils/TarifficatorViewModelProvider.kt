/*
 * Each call returns a new TarifficatorViewModelFactory wrapping the given function that creates
 * the ViewModel.
 */
package com.yandex.plus.pay.ui.internal.utils

import androidx.lifecycle.ViewModel
import viewmodel.TarifficatorViewModelFactory

internal class TarifficatorViewModelProvider(
    private val factory: () -> ViewModel
) : () -> Any {

    override fun invoke(): Any {
        return TarifficatorViewModelFactory(factory)
    }
}
