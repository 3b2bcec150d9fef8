package com.yandex.plus.pay.api.model

/** Why a Google Play purchase did not go through. */
public enum class GooglePlayError {
    CANCEL, CONNECTION_ERROR, BILLING_UNAVAILABLE, PRODUCT_UNAVAILABLE, PURCHASE_UNSPECIFIED_STATE, BILLING_INTERNAL_ERROR
}
