package com.yandex.plus.core.data.subscription

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** How the home page offers the subscription: which widget shows it, its button, and how it is paid. */
@Serializable
@Parcelize
data class SubscriptionConfiguration(val subscription: Subscription) : Parcelable {

    @Serializable
    @Parcelize
    data class Subscription(
        val widgetType: WidgetType,
        val buttonType: ButtonType,
        val paymentMethod: PaymentMethod,
    ) : Parcelable {
        enum class WidgetType { NATIVE, WEB_WIDGET, HOST, UNKNOWN }

        enum class ButtonType { NATIVE, WEB, UNKNOWN }

        enum class PaymentMethod { IN_APP, NATIVE, UNKNOWN }
    }
}
