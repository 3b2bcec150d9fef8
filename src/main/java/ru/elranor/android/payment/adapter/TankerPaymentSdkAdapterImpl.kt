/*
 * Adapts a PaymentKit instance to the TankerPaymentSdkAdapter interface. The create methods wrap
 * plain strings in the SDK's token, order and method types and return the Intent the kit builds.
 * Other methods read results back from returned Intents through the "DATA" and "ERROR" extras. Two
 * flows bridge observers on the static CardNumberAnalytics reporters into coroutines. Every
 * selected PaymentMethod becomes the app's Payment model through one shared mapper.
 */
package ru.elranor.android.payment.adapter

import analytics.AnalyticsObserver
import analytics.CardNumberAnalytics
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.GooglePayToken
import com.yandex.payment.sdk.core.data.OrderInfo
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.core.data.PaymentToken
import com.yandex.payment.sdk.ui.bind.BindCardActivity
import com.yandex.payment.sdk.ui.preselect.PreselectActivity
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import com.yandex.payment.sdk.core.data.PaymentResult
import ru.elranor.android.sdk.navigator.models.data.BillingType
import ru.elranor.android.sdk.navigator.models.data.Payment
import sdkadapter.TankerPaymentSdkAdapter

internal class TankerPaymentSdkAdapterImpl(
    private val paymentKit: com.yandex.payment.sdk.PaymentKit
) : TankerPaymentSdkAdapter {

    override fun createPaymentMethodsIntent(): Intent {
        return paymentKit.createPaymentMethodsListIntent()
    }

    override fun createTokenPaymentIntent(token: String, orderTag: String): Intent {
        return paymentKit.createTokenPaymentIntent(
            PaymentToken(token),
            OrderInfo(orderTag, null)
        )
    }

    override fun createSbpIntent(token: String, newToken: Boolean): Intent {
        return paymentKit.createSbpPaymentIntent(PaymentToken(token),
            if (newToken) {
                PaymentMethod.NewSbpToken
            } else {
                PaymentMethod.Sbp
            }
        )
    }

    override fun createBindCardIntent(): Intent {
        return paymentKit.createBindCardIntent(BindCardActivity::class.java)
    }

    override fun createUnbindCardIntent(cardId: String): Intent {
        return paymentKit.createUnbindCardIntent(cardId)
    }

    override fun createPreselectIntent(): Intent {
        return paymentKit.createPreselectIntent(PreselectActivity::class.java)
    }

    override fun fetchGooglePayToken(token: String, orderId: String): Result<String> {
        // Turns the kit's PaymentResult into a Kotlin Result. A Failure passes the kit's error
        // through as the exception, and a Success keeps only the token string.
        return when (val result = paymentKit.bindGooglePayToken(GooglePayToken(token), orderId)) {
            is PaymentResult.Failure -> Result.failure(result.error)
            is PaymentResult.Success -> Result.success(result.value.token)
        }
    }

    override fun clearSession() {
        paymentKit.clearSession()
    }

    override fun createRedirectIntent(redirectUrl: String): Intent {
        return paymentKit.createRedirectIntent(redirectUrl)
    }

    /**
     * Returns null when the "DATA" extra is missing or does not hold a BoundCard.
     */
    override fun getBoundCardId(intent: Intent): String? = getBoundCard(intent)?.id

    override fun getErrorKind(intent: Intent): String {
        // A missing extra or a null kind falls back to the name of Kind.unknown, so the caller
        // always gets a string.
        return intent.getParcelableExtra<PaymentKitError>("ERROR")?.kind?.name ?: PaymentKitError.Kind.unknown.name
    }

    override fun cardIdFlow(): Flow<String> = callbackFlow {
        // trySendBlocking holds the reporting thread until the flow's buffer has room instead of
        // dropping ids. Its result is ignored, so an id reported after the channel closes is lost
        // without notice.
        val observer = AnalyticsObserver<String> { pId -> trySendBlocking(pId) }
        CardNumberAnalytics.cardIdReporter.addObserver(observer)
        // awaitClose keeps the producer open until collection stops. Removing the observer there
        // keeps a finished collector from staying registered on the static reporter.
        awaitClose { CardNumberAnalytics.cardIdReporter.removeObserver(observer) }
    }

    override fun preselectPaymentMethodFlow(): Flow<Payment> = callbackFlow {
        // Uses the same observer pattern as cardIdFlow. Raw PaymentMethod values are buffered
        // first and only mapped to Payment when they are collected downstream.
        val observer = AnalyticsObserver<PaymentMethod> { pMethod -> trySendBlocking(pMethod) }
        CardNumberAnalytics.analyticsReporter.addObserver(observer)
        awaitClose { CardNumberAnalytics.analyticsReporter.removeObserver(observer) }
    }.map { it.toPayment() }

    override fun parsePreselectedPayment(intent: Intent): Payment? =
        getPaymentMethod(intent)?.toPayment()

    private companion object {

        // Each variant fills only the fields it has. For example, a Card sets id, system and name
        // but leaves type null, while GooglePay sets only type to "GooglePay". A NewCard yields a
        // Payment with all four fields null.
        private fun PaymentMethod.toPayment(): Payment {
            var type: String? = null
            var id: String? = null
            var systemType: String? = null
            var name: String? = null
            when (this) {
                is PaymentMethod.Card -> {
                    id = this.id.value
                    systemType = system.name
                    name = account
                }

                is PaymentMethod.SbpToken -> {
                    id = this.id
                }

                is PaymentMethod.YandexBank -> {
                    id = this.id
                    type =  BillingType.Yandex.name
                }

                is PaymentMethod.TinkoffCredit -> {
                    type = BillingType.Tinkoff.name
                }

                is PaymentMethod.GooglePay -> {
                    type = BillingType.GooglePay.name
                }

                is PaymentMethod.Sbp, is PaymentMethod.NewSbpToken -> {
                    type =  BillingType.Sbp.name
                }

                // A card entered for one payment is no method the wallet keeps.
                is PaymentMethod.NewCard -> Unit
            }
            // Payment is built with its no-argument constructor, then filled through its mutable
            // properties.
            return Payment().also {
                it.id = id
                it.type = type
                it.system = systemType
                it.name = name
            }
        }

        private fun getPaymentMethod(intent: Intent): PaymentMethod? {
            // From API 33, the typed getter returns null when the extra is not a PaymentMethod. On
            // older versions, the deprecated untyped getter with a safe cast gives the same null.
            return if (Build.VERSION.SDK_INT >= 33) {
                intent.getParcelableExtra("DATA", PaymentMethod::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>("DATA") as? PaymentMethod
            }
        }

        private fun getBoundCard(intent: Intent): BoundCard? {
            // Uses the same version split as getPaymentMethod, with BoundCard as the expected
            // type.
            return if (Build.VERSION.SDK_INT >= 33) {
                intent.getParcelableExtra("DATA", BoundCard::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>("DATA") as? BoundCard
            }
        }
    }
}
