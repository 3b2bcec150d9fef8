package com.yandex.passport.internal.ui.domik

import android.view.View
import android.widget.CheckBox

/** What the user chose about the mailing: nothing shown yet, or the box left ticked or cleared. */
enum class UnsubscribeMailingStatus {
    NOT_SHOWN,
    SUBSCRIBED,
    UNSUBSCRIBED;

    /** A later choice wins over an earlier one; no choice keeps the earlier one. */
    operator fun plus(other: UnsubscribeMailingStatus) = if (other == NOT_SHOWN) this else other

    companion object {
        /** A ticked box leaves the mailing; a box not shown says nothing. */
        fun fromCheckboxState(box: CheckBox) = when {
            box.visibility != View.VISIBLE -> NOT_SHOWN
            box.isChecked -> UNSUBSCRIBED
            else -> SUBSCRIBED
        }
    }
}
