package com.yandex.plus.home.analytics.payment

/** The dimensions a payment event of the home page is reported with. */
public object PlusPaymentStat {
    public enum class PurchaseType { NATIVE, INAPP, HOST, WEB }
    public enum class ButtonType { NATIVE, HOST, WEB }
    public enum class Source { HOME, STORY }
}
