package payment

import com.yandex.plus.pay.adapter.api.AnalyticsContext

/** Where on the home page a purchase was started, as the pay SDK's analytics take it. */
public object PaymentClientContext {

    public fun create(init: Builder.() -> Unit): AnalyticsContext = Builder().apply(init).build()

    public class Builder {
        private var holder: String? = null
        private var page: String? = null
        private var source: String? = null

        public fun paymentButtonHolder(holder: String) { this.holder = holder }

        public fun paymentButtonPage(page: String) { this.page = page }

        public fun paymentButtonSource(source: String) { this.source = source }

        public fun build(): AnalyticsContext =
            AnalyticsContext(clientPlace = source, targetPlace = page, section = holder, extras = null)
    }
}
