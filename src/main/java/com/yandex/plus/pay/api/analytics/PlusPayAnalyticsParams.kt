/*
 * Holds the optional session and trace identifiers sent with offers requests. It is built directly
 * or through a mutable builder, and with nothing set both fields are null.
 */
package com.yandex.plus.pay.api.analytics

/** What the offers requests are reported with. */
public data class PlusPayAnalyticsParams(val sessionId: String?, val traceInfo: String?) {

    public fun toLogString(): String = toString()

    public class Builder {
        public var sessionId: String? = null
        public var traceInfo: String? = null

        public fun build(): PlusPayAnalyticsParams = PlusPayAnalyticsParams(sessionId, traceInfo)
    }

    public companion object {
        public fun default(): PlusPayAnalyticsParams = Builder().build()

        /**
         * Runs [init] on a fresh builder, so any field it leaves unset stays null, as in
         * default().
         */
        public fun build(init: Builder.() -> Unit): PlusPayAnalyticsParams = Builder().apply(init).build()
    }
}
