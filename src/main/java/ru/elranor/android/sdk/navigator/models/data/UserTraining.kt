/*
 * Lists training modes whose Gson names equal rawValue, so NONE, PREPAY and POSTPAY map to None,
 * PrePay and PostPay.
 */
package ru.elranor.android.sdk.navigator.models.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

enum class UserTraining(val rawValue: String) {
    @SerializedName("None")
    @Keep
    NONE("None"),

    @SerializedName("PrePay")
    PREPAY("PrePay"),

    @SerializedName("PostPay")
    POSTPAY("PostPay");
}
