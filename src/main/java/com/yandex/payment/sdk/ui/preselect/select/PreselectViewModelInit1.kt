package com.yandex.payment.sdk.ui.preselect.select

import kotlin.jvm.internal.Lambda

internal class PreselectViewModelInit1(
    private val viewModel: PreselectViewModel
) : Lambda<Unit>(1), Function1<List<*>, Unit> {
    override fun invoke(it: List<*>) {
        val m = viewModel

        // Copying makes later edits to methods leave the caller's list untouched.
        val result = ArrayList(it)

        m.methods = result
        m.updateState()
    }
}
