/*
 * Returns a LayoutInflater taken from the parent view group's context; no view is inflated here.
 */
package com.yandex.bank.widgets.common.paymentmethod

import android.view.LayoutInflater
import android.view.ViewGroup

internal object PaymentMethodDelegateCreateBinding : (ViewGroup) -> LayoutInflater {

    override fun invoke(parent: ViewGroup): LayoutInflater {
        return LayoutInflater.from(parent.context)
    }
}
