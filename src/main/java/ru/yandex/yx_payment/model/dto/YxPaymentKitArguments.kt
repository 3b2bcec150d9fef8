package ru.yandex.yx_payment.model.dto

import com.google.gson.annotations.SerializedName

/** A payment as the Dart side starts it (JSON): the order's payment token and how to pay it. */
data class YxPaymentKitArguments(val token: String, val option: PaymentOption?) {
    enum class PaymentOption {
        @SerializedName("sbp")
        Sbp,
    }
}
