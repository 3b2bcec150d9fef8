package businessflow

import ru.elranor.android.sdk.navigator.models.data.BusinessAccount

/** The texts of a business account's limits: the unit of a limit type, and the hints of the day and month limit fields. */
object LimitHintsFormatter {

    /** Roubles for a limit by sum, litres for a limit by volume (no type counts as by sum). */
    fun labelFor(type: BusinessAccount.LimitType?): String = if (type == BusinessAccount.LimitType.Litre) "л" else "₽"

    fun dayHint(type: BusinessAccount.LimitType?): String = "В сутки, ${labelFor(type)}"

    fun monthHint(type: BusinessAccount.LimitType?): String = "В месяц, ${labelFor(type)}"
}
