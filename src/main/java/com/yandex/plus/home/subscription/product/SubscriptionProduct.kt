/*
 * Pairs a product offer with one of its purchase options and turns the offer's period durations
 * and the option's prices into local Period values. The sealed class has two variants with the
 * same fields, so the variant type alone carries the InApp or Native distinction. The common,
 * trial and intro periods are computed lazily on first read. The companion converters map adapter
 * period types and prices into the local types.
 */
package com.yandex.plus.home.subscription.product

import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SubscriptionProduct is a wrapper around [PlusPaySdkAdapter.ProductOffer]
 * and one of its purchase options. It can be either [InApp] or [Native].
 *
 * It is both Parcelable and Serializable.
 */
@Serializable
sealed class SubscriptionProduct : Parcelable {

    abstract val offer: PlusPaySdkAdapter.ProductOffer

    abstract val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption

    /**
     * Read from the purchase option on every access rather than cached.
     */
    val productId: String get() = purchaseOption.getId()

    abstract val isFallbackOffer: Boolean

    /**
     * Common period of the product, so base payment.
     */
    val commonPeriod: Period by lazy {
        // With no common duration on the offer, the else branch assumes one month. For example, a
        // regular price of 299 RUB becomes Period(MONTH, 1, 299 RUB).
        val originalPeriod = offer.commonPeriodDuration
        if (originalPeriod != null) {
            Period(
                type = toPeriodType(originalPeriod.type),
                num = originalPeriod.number,
                price = toPrice(purchaseOption.getRegularPrice()),
            )
        } else {
            Period(
                type = PeriodType.MONTH,
                num = 1,
                price = toPrice(purchaseOption.getRegularPrice()),
            )
        }
    }

    /**
     * Trial periods carry no price. The value is null when the offer has no trial duration.
     */
    val trialPeriod: Period? by lazy {
        offer.trialPeriodDuration?.let {
            Period(
                type = toPeriodType(it.type),
                num = it.number,
                price = null
            )
        }
    }

    val introPeriod: Period? by lazy {
        // Both the intro duration and the option's introductory price must be present. If either
        // is missing, introPeriod is null.
        if (offer.introPeriodDuration != null && purchaseOption.getIntroductoryPrice() != null) {
            Period(
                type = toPeriodType(offer.introPeriodDuration!!.type),
                num = offer.introPeriodDuration!!.number,
                price = toPrice(purchaseOption.getIntroductoryPrice()!!),
            )
        } else {
            null
        }
    }

    enum class PeriodType {
        DAY,
        WEEK,
        MONTH,
        YEAR
    }

    data class Price(
        val value: BigDecimal,
        val currency: String
    )

    /**
     * As built here, price is null only for trial periods.
     */
    data class Period(val type: PeriodType, val num: Int, val price: Price?)

    /**
     * isFallbackOffer is serialized under the explicit name "isFallbackOffer".
     */
    @Serializable
    @Parcelize
    data class InApp(
        override val offer: PlusPaySdkAdapter.ProductOffer,
        override val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        @SerialName("isFallbackOffer")
        override val isFallbackOffer: Boolean
    ) : SubscriptionProduct()

    @Serializable
    @Parcelize
    data class Native(
        override val offer: PlusPaySdkAdapter.ProductOffer,
        override val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        @SerialName("isFallbackOffer")
        override val isFallbackOffer: Boolean
    ) : SubscriptionProduct()

    companion object {
        private fun toPeriodType(type: PlusPaySdkAdapter.ProductOffer.Period.PeriodType): PeriodType {
            // An exhaustive when maps each adapter period type to the local type of the same name.
            return when (type) {
                PlusPaySdkAdapter.ProductOffer.Period.PeriodType.DAY -> PeriodType.DAY
                PlusPaySdkAdapter.ProductOffer.Period.PeriodType.WEEK -> PeriodType.WEEK
                PlusPaySdkAdapter.ProductOffer.Period.PeriodType.MONTH -> PeriodType.MONTH
                PlusPaySdkAdapter.ProductOffer.Period.PeriodType.YEAR -> PeriodType.YEAR
            }
        }

        private fun toPrice(price: PlusPaySdkAdapter.Price): Price {
            // Takes the amount and currency as they are, with no rounding or conversion.
            return Price(value = price.amount, currency = price.currency)
        }
    }
}
