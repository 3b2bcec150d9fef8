package com.yandex.plus.pay.api.google.model

/**
 * Pairs a billing result code with the debug text that came with it.
 */
internal data class BillingResponse(val responseCode: ResponseCode, val debugMessage: String) {
    /**
     * code holds the numeric value from the Play Billing library; negative values are client
     * connection states. meaning is a lowercase snake_case label for each constant.
     */
    enum class ResponseCode(val code: Int, val meaning: String) {
        /**
         * Billing API version is not supported for the feature passed in the request.
         */
        FEATURE_NOT_SUPPORTED(-2, "feature_not_supported"),

        /**
         * Requesting billing is service is disconnected.
         * Try to restart the connection on the next request to
         * [com.android.billingclient.api.BillingClient.startConnection] method.
         */
        SERVICE_DISCONNECTED(-1, "service_disconnected"),

        /**
         * Success
         */
        OK(0, "ok"),

        /**
         * User pressed back or canceled a dialog
         */
        USER_CANCELED(1, "user_canceled"),

        /**
         * Network connection is down
         */
        SERVICE_UNAVAILABLE(2, "service_unavailable"),

        /**
         * Billing API version is not supported for the type requested
         */
        BILLING_UNAVAILABLE(3, "billing_unavailable"),

        /**
         * Requested product is not available for purchase
         */
        ITEM_UNAVAILABLE(4, "item_unavailable"),

        /**
         * Error caused by incorrect usage, invalid arguments passed
         */
        DEVELOPER_ERROR(5, "developer_error"),

        /**
         * Fatal error during the API action
         */
        ERROR(6, "error"),

        /**
         * Failure to purchase since item is already owned
         */
        ITEM_ALREADY_OWNED(7, "item_already_owned"),

        /**
         * Failure to consume since item is not owned
         */
        ITEM_NOT_OWNED(8, "item_not_owned"),

        /**
         * Network error during the operation
         */
        NETWORK_ERROR(8, "network_error")
    }
}
