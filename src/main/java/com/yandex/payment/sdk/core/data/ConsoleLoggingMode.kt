package com.yandex.payment.sdk.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Whether the SDK logs its network traffic to the console; AUTOMATIC logs outside production. */
@Parcelize
enum class ConsoleLoggingMode : Parcelable {
    ENABLED,
    DISABLED,
    AUTOMATIC;

    fun isConsoleLoggingEnabled(environment: PaymentSdkEnvironment): Boolean = when (this) {
        ENABLED -> true
        DISABLED -> false
        AUTOMATIC -> environment != PaymentSdkEnvironment.PRODUCTION
    }
}

/** Whether the SDK activates the metrics library itself or reports through the host's one. */
enum class MetricaInitMode {
    CORE,
    SEPARATE,
}
