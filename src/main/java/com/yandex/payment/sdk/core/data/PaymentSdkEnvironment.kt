package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Which payment backend the SDK talks to (see LibraryBuildConfig for the addresses). */
@Parcelize
enum class PaymentSdkEnvironment : Parcelable {
    PRODUCTION,
    TESTING,
    LOCALTESTING,
    CROWDTESTING,
    MIMINOTESTING,
}
