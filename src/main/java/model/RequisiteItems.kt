package model

import com.yandex.bank.core.formatter.TextFormatter
import com.yandex.bank.core.utils.text.Text
import form.RequisiteFormField

/** A row of the requisites form. */
internal sealed interface RequisiteItem

/** The form's heading. */
internal data class RequisiteTitleItem(val text: Text) : RequisiteItem

/** A text field under [key]: its [value] as typed, its [label], the [hint] shown while it is empty, and the text under it ([error] when [hasError]). */
internal data class RequisiteFieldItem(
    val key: RequisiteFormField,
    val value: String,
    val label: Text,
    val hint: Text?,
    val error: Text?,
    val hasError: Boolean,
    val isEnabled: Boolean = true,
    val disabledHint: Text? = null,
    val formatter: TextFormatter.Formatter? = null,
) : RequisiteItem

/** The choice whether the payment includes VAT: not yet chosen (null), without or with it; [highlighted] while it is missing. */
internal data class RequisiteChipsItem(val selected: Boolean?, val highlighted: Boolean) : RequisiteItem

/** A box to tick, such as "the receiver has no middle name". */
internal data class RequisiteRadioButtonItem(val title: Text?, val selected: Boolean) : RequisiteItem

/** The button that sends the form. */
internal data class RequisiteButtonItem(val text: Text) : RequisiteItem
