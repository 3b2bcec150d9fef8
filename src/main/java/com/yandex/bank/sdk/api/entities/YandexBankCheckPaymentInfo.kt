/*
 * Wraps the result of a payment check as Approved, Declined, or Pending with a Condition. Equality
 * delegates to the resolution; Pending does not override equals, so two Pending instances compare
 * by reference.
 */
package com.yandex.bank.sdk.api.entities

class YandexBankCheckPaymentInfo(
    val resolution: Resolution
) {
    abstract class Resolution {
        object Approved : Resolution()
        class Pending(val condition: Condition) : Resolution()
        object Declined : Resolution()
    }

    enum class Condition {
        TOPUP,
        IDENTIFICATION,
        KYC
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YandexBankCheckPaymentInfo) return false

        if (resolution != other.resolution) return false

        return true
    }

    override fun hashCode(): Int {
        return resolution.hashCode()
    }

    override fun toString(): String {
        return "YandexBankCheckPaymentInfo(resolution=$resolution)"
    }


}
