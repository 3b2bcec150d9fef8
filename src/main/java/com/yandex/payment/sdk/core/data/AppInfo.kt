package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the host app tells the backend about itself. */
@Parcelize
data class AppInfo(val psuid: String?, val tsid: String?, val region: String?) : Parcelable {
    companion object {
        @JvmField
        val DEFAULT = AppInfo(null, null, null)
    }
}

/** Limits that card entry is checked against. */
@Parcelize
data class CardValidationConfig(val minExpirationMonths: Int) : Parcelable {
    companion object {
        @JvmField
        val DEFAULT = CardValidationConfig(0)
    }
}
