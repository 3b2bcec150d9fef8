/*
 * On every call, returns the current value of the global params from the analytics module's
 * provider.
 */
package com.yandex.plus.pay.internal.di

internal class PlusPaySdkComponentCompanionCreate1(
    private val analyticsModule: PlusPayAnalyticsModule,
) : () -> Any? {

    override fun invoke(): Any? = analyticsModule.analyticsGlobalParamsProvider.getGlobalParams().value
}
