package com.yandex.bank.core.common.domain.entities

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/** A server widget on the top-up screen: a notice, or a limit that an amount above [limit] exceeds. */
data class WidgetEntity(
    val title: String,
    val description: String?,
    val actionType: String,
    val action: String?,
    val buttonStyle: ButtonStyle?,
    val limit: BigDecimal?,
) {
    data class ButtonStyle(val backgroundColor: String?)

    /** How a widget is drawn: a plain note, or a warning (a limit reached). */
    enum class Type { INFO, WARNING }

    /** A widget's look in one theme: its picture and its two colours. */
    @Parcelize
    data class Theme(val image: Image?, val color: String?, val altColor: String?) : Parcelable {
        @Parcelize
        data class Image(val url: String) : Parcelable
    }

    fun isLimitExceeded(amount: BigDecimal) = limit != null && amount > limit
}
