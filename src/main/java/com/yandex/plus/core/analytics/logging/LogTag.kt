/*
 * Groups log tags into enums, where each entry's name and its enum's group form the written tag:
 * Common.SDK gives PlusPay.Common.SDK, while Pay.SDK gives PlusPay.SDK.
 */
package com.yandex.plus.core.analytics.logging

/** A log tag: written as "groupName.name". */
public interface LogTag {
    public val name: String
    public val groupName: String

    /** Tags shared by the pay SDKs. */
    public enum class Common : LogTag {
        DEFAULT, SDK, LIFECYCLE, BILLING, ANALYTICS, EVENT, NETWORK_CLIENT, PAYMENT;

        override val groupName: String get() = "PlusPay.Common"
    }

    /** Tags of the pay core SDK. */
    public enum class Pay : LogTag {
        SDK, ANALYTICS, USER, ERROR;

        override val groupName: String get() = "PlusPay"
    }

    /**
     * All of these shortcuts point into Common except ERROR, which is Pay.ERROR, and DEFAULT and
     * General are the same entry.
     */
    public companion object {
        public val DEFAULT: LogTag = Common.DEFAULT
        public val SDK: LogTag = Common.SDK
        public val BILLING: LogTag = Common.BILLING
        public val EVENT: LogTag = Common.EVENT
        public val NETWORK_CLIENT: LogTag = Common.NETWORK_CLIENT
        public val PAYMENT: LogTag = Common.PAYMENT
        public val ERROR: LogTag = Pay.ERROR
        public val General: LogTag = Common.DEFAULT
    }
}
