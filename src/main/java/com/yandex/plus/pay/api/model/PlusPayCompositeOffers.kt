/*
 * Describes composite offers as data that both kotlinx.serialization and Android parcels can
 * carry. Each offer pairs an optional tariff with a list of option offers, a position id, meta
 * identifiers and an upsale flag. Tariffs and options share one shape: a vendor, an optional
 * common price and a list of plan stages. Only tariffs add operator display info.
 */
package com.yandex.plus.pay.api.model

import android.os.Parcelable
import com.yandex.plus.core.paytrace.JsonBigDecimalSerializer
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** The composite offers of one target: a tariff with options, or options alone. */
@Parcelize
@Serializable
public data class PlusPayCompositeOffers(
    val offers: List<Offer>,
) : Parcelable {

    /**
     * With a null tariff, [optionOffers] alone is what the offer sells. isUpsale defaults to
     * false, so serialized data without it reads as an ordinary offer.
     */
    @Parcelize
    @Serializable
    public data class Offer(
        val positionId: String,
        val tariffOffer: Tariff?,
        val optionOffers: List<Option>,
        val meta: Meta,
        val isUpsale: Boolean = false,
    ) : Parcelable {

        public enum class Vendor { NATIVE, GOOGLE_PLAY, MOBILE_OPERATOR, PARTNER, UNKNOWN }

        /**
         * The amount is a BigDecimal, so a price's decimal digits stay exact; its JSON form goes
         * through JsonBigDecimalSerializer.
         */
        @Parcelize
        @Serializable
        public data class Price(
            @Serializable(with = JsonBigDecimalSerializer::class) val amount: BigDecimal,
            val currency: String,
        ) : Parcelable

        /** One stage of what the user pays over time. */
        @Serializable
        public sealed class Plan : Parcelable {
            /**
             * Intro and Trial stages are measured by a period string, and Intro adds a repetition
             * count. IntroUntil and TrialUntil instead end at a Long moment. Only the Intro
             * variants carry a price.
             */
            @Parcelize
            @Serializable
            public data class Intro(val period: String, val price: Price, val repetitionCount: Int) : Plan()

            @Parcelize
            @Serializable
            public data class IntroUntil(val until: Long, val price: Price) : Plan()

            @Parcelize
            @Serializable
            public data class Trial(val period: String) : Plan()

            @Parcelize
            @Serializable
            public data class TrialUntil(val until: Long) : Plan()
        }

        @Parcelize
        @Serializable
        public data class Tariff(
            val id: String,
            val name: String,
            val vendor: Vendor,
            val commonPrice: Price?,
            val plans: List<Plan>,
            val text: String?,
            val additionalText: String?,
            val description: String?,
            val operatorInfo: OperatorInfo?,
        ) : Parcelable {

            /** How a mobile operator's tariff is shown. */
            @Parcelize
            @Serializable
            public data class OperatorInfo(val styles: OperatorInfoStyles) : Parcelable {

                @Parcelize
                @Serializable
                public data class OperatorInfoStyles(val logo: OperatorInfoLogo?, val darkLogo: OperatorInfoLogo?) : Parcelable

                @Parcelize
                @Serializable
                public data class OperatorInfoLogo(val url: String) : Parcelable
            }
        }

        /**
         * Has the same fields as Tariff, without operator info.
         */
        @Parcelize
        @Serializable
        public data class Option(
            val id: String,
            val name: String,
            val vendor: Vendor,
            val commonPrice: Price?,
            val plans: List<Plan>,
            val text: String?,
            val additionalText: String?,
            val description: String?,
        ) : Parcelable

        @Parcelize
        @Serializable
        public data class Meta(val productTarget: String?, val offersBatchId: String?) : Parcelable
    }
}
