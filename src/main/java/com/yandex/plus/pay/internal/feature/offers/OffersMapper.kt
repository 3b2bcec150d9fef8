package com.yandex.plus.pay.internal.feature.offers

import android.graphics.Color
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.model.PlusPayOffers.OperatorOfferStyles.OperatorOfferLogo
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.Period
import com.yandex.plus.pay.internal.log.PayCoreLogTag

/** Reads the backend's offer values: ISO-8601 periods, logo URLs and colours; what it cannot read is logged and dropped. */
internal class OffersMapper(private val logger: Logger) {

    /** "P1Y", "P3M", "P2W" or "P7D" as a number of years, months, weeks or days. */
    fun parsePeriod(duration: String): Period? {
        val match = PERIOD.matchEntire(duration)
        if (match == null) {
            logger.warning(PayCoreLogTag.OFFERS, "Unknown period $duration")
            return null
        }
        val type = when (match.groupValues[2]) {
            "Y" -> Period.PeriodType.YEAR
            "M" -> Period.PeriodType.MONTH
            "W" -> Period.PeriodType.WEEK
            else -> Period.PeriodType.DAY
        }
        return Period(match.groupValues[1].toInt(), type)
    }

    fun parseImage(url: String?): OperatorOfferLogo? = url?.takeIf { it.isNotBlank() }?.let(::OperatorOfferLogo)

    fun parseColor(color: String): Int? = try {
        Color.parseColor(color)
    } catch (e: RuntimeException) {
        logger.warning(PayCoreLogTag.OFFERS, "Unknown color $color", e)
        null
    }

    private companion object {
        val PERIOD = Regex("P(\\d+)([YMWD])")
    }
}
