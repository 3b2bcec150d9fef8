/*
 * Order statuses as read from JSON. Each constant is tied to a numeric string code, and Unknown
 * carries the fallback annotation. The companion turns a status into text for the user through
 * Android string resources.
 */
package ru.elranor.android.sdk.navigator.models.data

import android.content.Context
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue
import com.google.gson.annotations.SerializedName as JsonName
import ru.yandex.mobile.gasstations.R

enum class StatusOrder {
    @DefaultEnumValue
    @JsonName("0") Unknown,
    @JsonName("1") Created,
    @JsonName("5") UserCheck,
    @JsonName("10") PaymentInProgress,
    @JsonName("15") AcceptOrder,
    @JsonName("20") WaitingRefueling,
    @JsonName("30") Fueling,
    @JsonName("40") Expire,
    @JsonName("50") Completed,
    @JsonName("60") ErrorPayment,
    @JsonName("70") StationCanceled,
    @JsonName("100") UserCanceled,
    @JsonName("999") Canceling,
    @JsonName("1000") ErrorCreate,
    @JsonName("500") ErrorUnknown;

    companion object {
        /**
         * Only Expire, the two cancel statuses and ErrorPayment get their own strings. Null
         * returns the literal "Unknown", which does not come from resources. Every other status,
         * including Completed or Fueling, gets the error-create string.
         */
        fun humanReadableString(context: Context, status: StatusOrder?): String {

            return when (status) {
                Expire -> context.getString(R.string.tanker_status_expire)
                StationCanceled, UserCanceled -> context.getString(R.string.tanker_status_canceled)
                ErrorPayment -> context.getString(R.string.tanker_status_error_payment)
                null -> "Unknown"
                else -> context.getString(R.string.tanker_status_error_create)
            }
        }
    }

}
