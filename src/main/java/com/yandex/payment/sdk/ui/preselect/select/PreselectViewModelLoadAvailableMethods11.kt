/*
 * Applies a finished load of payment methods to the view model when invoked. An error becomes an
 * Error state. A success is mapped, then published to methodsLiveData and copied into methods
 * before updateState runs.
 */
package com.yandex.payment.sdk.ui.preselect.select

import com.yandex.payment.sdk.core.data.PaymentMethod
import kotlin.jvm.internal.Lambda

internal class PreselectViewModelLoadAvailableMethods11(
    private val result: LoadResult<List<PaymentMethod>>,
    private val viewModel: PreselectViewModel
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        val m = viewModel

        val r = result
        // Results that are neither Error nor Success leave the view model unchanged.
        if (r is LoadResult.Error) {
            val error = r.error
            m.stateLiveData.value = PreselectViewModel.State.Error(error)
        } else if (r is LoadResult.Success) {
            val it = r.data

            val methods = PaymentMethodMapper.map(it)

            m.methodsLiveData.value = methods
            m.methods = ArrayList(methods)
            m.updateState()
        }
    }
}
