package analytics

import com.yandex.payment.sdk.core.data.PaymentMethod

/** Told each value that an [AnalyticsReporter] reports. */
fun interface AnalyticsObserver<T> {
    fun onReport(value: T)
}

/** Hands each reported value to the observers registered at that moment. */
class AnalyticsReporter<T> {
    private val observers = java.util.concurrent.CopyOnWriteArrayList<AnalyticsObserver<T>>()

    fun addObserver(observer: AnalyticsObserver<T>) {
        observers += observer
    }

    fun removeObserver(observer: AnalyticsObserver<T>) {
        observers -= observer
    }

    fun report(value: T) = observers.forEach { it.onReport(value) }
}

/** What the payment SDK's screens report: the id of a card just bound, the method the payer picked, each valid card number entered. */
object CardNumberAnalytics {
    val cardIdReporter = AnalyticsReporter<String>()
    val analyticsReporter = AnalyticsReporter<PaymentMethod>()
    val reporter = CardNumberReporter()
}

/** Hands each valid card number that the payer enters to the observers of [numbers]. */
class CardNumberReporter {
    val numbers = AnalyticsReporter<String>()

    fun onCardNumberChanged(cardNumber: String) = numbers.report(cardNumber)
}
