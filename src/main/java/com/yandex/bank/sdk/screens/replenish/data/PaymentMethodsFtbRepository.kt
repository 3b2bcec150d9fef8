/*
 * Loads the payment methods from the network API and converts the response into the shared
 * PaymentMethods model, passing in a remote-config feature flag.
 */
package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.core.common.domain.entities.toPaymentMethods
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.CommonFeatureFlagKeys
import paymentmethods.PaymentMethods
import repositories.PaymentMethodsRepository

internal class PaymentMethodsFtbRepository(
    private val api: Api,
    private val remoteConfig: RemoteConfig
) : PaymentMethodsRepository {

    override suspend fun getPaymentMethods(): Result<PaymentMethods> {
        return apiCall {
            api.paymentMethodsList()
        }.map {
            it.toPaymentMethods(
                remoteConfig.getFeature(
                    CommonFeatureFlagKeys.ENABLE_PAY_WITH_ID_PAYMENT_METHOD
                ).data.isEnabled
            )
        }
    }
}
