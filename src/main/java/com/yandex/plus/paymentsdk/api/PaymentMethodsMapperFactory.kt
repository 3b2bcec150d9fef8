/*
 * Supplies a fresh PaymentMethodsMapper on each call, wiring a new sorter, converter and source
 * into it; the object itself keeps no state.
 */
package com.yandex.plus.paymentsdk.api

import methods.PaymentMethodsConverter
import methods.PaymentMethodsMapper
import methods.PaymentMethodsSorter
import source.PaymentMethodsSource

internal object PaymentMethodsMapperFactory : () -> PaymentMethodsMapper {
    override fun invoke(): PaymentMethodsMapper = PaymentMethodsMapper(
        paymentMethodsSorter = PaymentMethodsSorter(),
        paymentMethodsConverter = PaymentMethodsConverter(),
        paymentMethodsSource = PaymentMethodsSource()
    )
}
