package com.yandex.passport.internal.ui.domik

/** What the user chose about the mailing: nothing shown yet, or the box left ticked or cleared. */
enum class UnsubscribeMailingStatus {
    NOT_SHOWN,
    SUBSCRIBED,
    UNSUBSCRIBED;

    /** A later choice wins over an earlier one; no choice keeps the earlier one. */
    operator fun plus(other: UnsubscribeMailingStatus) = if (other == NOT_SHOWN) this else other
}
