/*
 * Supplies a payment kit provider whose lambda builds the kit from the mapped SDK environment, the
 * current auth data and a theme check.
 */
package com.yandex.bank.sdk.di.modules

import android.content.Context
import auth.AuthRepository
import com.yandex.bank.core.design.theme.ThemeType
import com.yandex.bank.sdk.external.paymentsdk.PaymentSdkEnvironment
import environments.SdkEnvironment
import mappers.toPaymentSdkEnvironment
import paymentkit.PaymentKitProvider
import payments.PaymentSdkAdapter
import themes.SdkThemeProvider

internal object PaymentKitModule {
    // The payment kit is created lazily, on first request to the provider
    @JvmStatic
    fun providePaymentKitProvider(
        context: Context,
        environment: SdkEnvironment,
        authRepository: AuthRepository,
        sdkThemeProvider: SdkThemeProvider,
        paymentSdkAdapter: PaymentSdkAdapter
    ) = PaymentKitProvider {
        // The access token and uid are read each time the lambda runs, not when the provider is
        // built, and a null uid stays null instead of becoming a string.
        paymentSdkAdapter.createPaymentKit(
            context,
            environment.toPaymentSdkEnvironment(),
            environment.toPaymentSdkEnvironment() == PaymentSdkEnvironment.PRODUCTION,
            authRepository.getAccessToken(),
            authRepository.getUid()?.toString(),
            { _: Context -> sdkThemeProvider.getTheme() == ThemeType.DARK }
        )
    }
}
