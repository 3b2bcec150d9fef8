package cardlimits

import com.yandex.bank.core.common.domain.entities.MoneyEntity
import java.math.BigDecimal
import outcome.Outcome

/** A card's spending limits, one a period. */
class CommunicationFullScreenInfoBinding(val limits: List<CardPeriodLimit>)

/** The limit of one period ([settingKey]): its amount [value] (none: no limit), the hints for the amounts typed. */
data class CardPeriodLimit(
    val settingKey: String,
    val title: String,
    val hint: String,
    val value: BigDecimal?,
    val currency: String,
    val limitHints: List<LimitHint>,
    val isSelected: Boolean
) {
    /** The hint of the range that holds [amount]. */
    fun hintFor(amount: BigDecimal): String? = limitHints.firstOrNull { amount >= it.range.min.amount && (it.range.max?.let { max -> amount <= max.amount } ?: true) }?.hint
}

/** [hint] is shown for an amount in [range]. */
data class LimitHint(val range: Range, val hint: String) {
    data class Range(val min: MoneyEntity, val max: MoneyEntity?)
}

/** The limit that is set. */
data class CardLimitOption(val id: String)

/** How the server took a limit's change. */
sealed interface SetPeriodLimitsResult {
    object Saved : SetPeriodLimitsResult
    object Processing : SetPeriodLimitsResult
    data class Failed(val text: String?) : SetPeriodLimitsResult
}

/** Why a limit was not set. */
sealed interface CardLimitError {
    /** The server still checks the change: it is asked again. */
    object VerificationRequired : CardLimitError

    /** The change waits on the second factor of [trackId]. */
    data class SecondFactorRequired(val trackId: String) : CardLimitError

    data class Failed(val text: String?) : CardLimitError
}

/** The server's answer to a limit's change as its outcome. */
fun com.yandex.bank.core.utils.outcome.Outcome<SetPeriodLimitsResult>.toLimitOutcome(): Outcome<CardLimitError> = when (this) {
    is com.yandex.bank.core.utils.outcome.Outcome.Success -> when (val result = value) {
        SetPeriodLimitsResult.Saved -> Outcome.Success
        SetPeriodLimitsResult.Processing -> Outcome.Failure(CardLimitError.VerificationRequired)
        is SetPeriodLimitsResult.Failed -> Outcome.Failure(CardLimitError.Failed(result.text))
    }
    is com.yandex.bank.core.utils.outcome.Outcome.TwoFactorRequired -> Outcome.Failure(CardLimitError.SecondFactorRequired(trackId))
    is com.yandex.bank.core.utils.outcome.Outcome.Failure -> Outcome.Failure(CardLimitError.Failed(error?.title))
}
