/*
 * Defines the events the SDK reports. Each event may carry a string parameter map, which only the
 * Result branch fills in by combining its fixed scenario name with the caller's params.
 * Payment2.Success compares by amount. The CreditLimitUpgrade classes and Result do not override
 * equals, so their instances compare by reference.
 */
package com.yandex.bank.sdk.api.entities

import java.math.BigDecimal

/**
 * Stays null unless a subclass passes a map; only Result does so here.
 */
abstract class YandexBankSdkEvent(
    val parameters: MutableMap<String, String>? = null
) {
    object Dismissed : YandexBankSdkEvent()
    abstract class Payment2 : YandexBankSdkEvent() {
        object Cancellation : Payment2()
        class Success(val amount: BigDecimal) : Payment2() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Success) return false

                // BigDecimal equality is scale-sensitive, so Success(1.0) is not equal to
                // Success(1.00).
                if (amount != other.amount) return false

                return true
            }

            override fun hashCode(): Int {
                return amount.hashCode()
            }

            override fun toString(): String {
                return "Success(amount=$amount)"
            }
        }

        object Failure : Payment2()
    }
    open class Result(
        val scenario: String,
        val params: Map<String, String>
    ) : YandexBankSdkEvent(mutableMapOf("scenario" to scenario).apply {
        putAll(params)
    }) {
        override fun toString(): String {
            // javaClass.simpleName prints the runtime subclass name, such as
            // CreditLimitUpgradeEvent, rather than Result.
            return "${javaClass.simpleName}:\nscenario=$scenario\nparams=$params"
        }

        // Fixes the scenario to "credit_limit_upgrade" and passes params through unchanged.
        class CreditLimitUpgradeEvent(
            params: Map<String, String>
        ) : Result(
            scenario = "credit_limit_upgrade",
            params = params
        )

        // status and paymentMethodInfo are kept as properties only; they are not copied into the
        // parameters map.
        class CreditLimitPaymentMethod(
            params: Map<String, String>,
            val status: Status,
            val paymentMethodInfo: PaymentMethodInfo?
        ) : Result(
            scenario = "credit_limit_payment_method",
            params = params
        ) {
            enum class Status {
                SUCCESS,
                FAIL,
                CANCELED,
                UNKNOWN
            }

            class PaymentMethodInfo(
                val paymentMethodType: String,
                val title: String,
                val logo: String
            ) {
                override fun toString(): String {
                    return "PaymentMethodInfo(paymentMethodType=$paymentMethodType, title=$title, logo=$logo)"
                }

                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is PaymentMethodInfo) return false

                    if (paymentMethodType != other.paymentMethodType) return false
                    if (title != other.title) return false
                    if (logo != other.logo) return false

                    return true
                }

                override fun hashCode(): Int {
                    var result = paymentMethodType.hashCode()
                    result = 31 * result + title.hashCode()
                    result = 31 * result + logo.hashCode()
                    return result
                }
            }
        }
    }

    abstract class CreditLimitUpgrade : YandexBankSdkEvent() {
        /**
         * Accepted and Rejected are classes rather than objects, so each instance is distinct and
         * equals compares references.
         */
        class Accepted : CreditLimitUpgrade()
        class Rejected : CreditLimitUpgrade()
    }
}
