/*
 * Models events as a closed serializable hierarchy: a Polling payload wrapping an order polling
 * response with uid, service and operation, or a Ping with an operation, a server interval and an
 * optional message.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue

sealed class XivaEvent : Serializable {

    sealed class Payload(val uid: String, val service: String, val operation: ServiceOperation) : XivaEvent() {
        class Polling(
            uid: String,
            service: String,
            operation: ServiceOperation,
            val pollingResponse: OrderPollingResponse
        ) : Payload(uid, service, operation)
    }

    data class Ping(
        val operation: Operation,
        @SerializedName("server-interval-sec")
        val intervalInSeconds: Long,
        val message: String?
    ) : XivaEvent()

    enum class ServiceOperation {
        OrderStatus,
        @DefaultEnumValue
        Unknown
    }

    enum class Operation {
        /**
         * Gson matches enum constants by name, so this maps the lowercase wire value ping onto
         * Ping.
         */
        @SerializedName("ping")
        Ping,
        @DefaultEnumValue
        Unknown
    }
}
