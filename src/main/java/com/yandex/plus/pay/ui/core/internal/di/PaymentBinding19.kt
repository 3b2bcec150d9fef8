/*
 * Builds the payment source feature from two qualified String values and seven objects looked up
 * by class in the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ir.MoneyMapper
import xn0.ContextHolder
import mg0.PaymentConfigDependency
import ao0.PaymentLogDependency
import ao0.PaymentLogger
import mn0.PaymentSourceDependency
import vl0.PaymentInteractor
import mn0.PaymentSourceProvider
import xn0.PaymentSourceFeature

internal object PaymentBinding19 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return PaymentSourceFeature(
            scope.get(String::class, MoneyMapper.named("VERSION_NAME_KEY"), null) as String,
            scope.get(String::class, MoneyMapper.named("SERVICE_NAME_KEY"), null) as String,
            scope.get(ContextHolder::class, null, null) as ContextHolder,
            scope.get(PaymentSourceProvider::class, null, null) as PaymentSourceProvider,
            scope.get(PaymentConfigDependency::class, null, null) as PaymentConfigDependency,
            scope.get(PaymentLogDependency::class, null, null) as PaymentLogDependency,
            scope.get(PaymentLogger::class, null, null) as PaymentLogger,
            scope.get(PaymentSourceDependency::class, null, null) as PaymentSourceDependency,
            scope.get(PaymentInteractor::class, null, null) as PaymentInteractor,
        )
    }
}
