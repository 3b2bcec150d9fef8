/*
 * Holds what a payment kit needs: the log flag, service token, theme and environment providers,
 * and the current theme and account flows. Two values derived from these are built lazily on first
 * read and then reused.
 */
package com.yandex.plus.paymentsdk.internal

import com.yandex.plus.core.account.UserState
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.model.data.PersonalInfoConfig
import com.yandex.payment.sdk.model.data.PersonalInfoMode
import com.yandex.plus.ui.core.theme.PlusTheme
import environment.EnvironmentProvider
import kotlinx.coroutines.flow.StateFlow
import theme.ThemeProvider

internal class PaymentKitFactory(
    val logsEnabled: Boolean,
    val serviceToken: String?,
    val themeProvider: ThemeProvider,
    val environmentProvider: EnvironmentProvider,
    val themeFlow: StateFlow<PlusTheme>,
    val accountFlow: StateFlow<UserState>
) {

    /**
     * Personal info is shown, with the email field enabled.
     */
    val personalInfoConfig by lazy {
        PersonalInfoConfig.Builder()
            .setMode(PersonalInfoMode.SHOW)
            .enableEmail()
            .build()
    }

    /**
     * Uses serviceToken as given, which may be null here.
     */
    val merchant by lazy {
        Merchant(serviceToken = serviceToken)
    }
}
