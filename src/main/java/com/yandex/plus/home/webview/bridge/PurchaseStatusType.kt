package com.yandex.plus.home.webview.bridge

/** Sent to the page, lowercased, as the status of a purchase. */
public enum class PurchaseStatusType { SUCCESS, FAILURE, CANCEL }

/** Why a purchase failed, as the page reads it. */
public enum class PurchaseErrorType(public val value: String) {
    PARSE_CONFIG_ERROR("parse_config_error"),
    NO_PRODUCT_BY_ID("no_product_by_id"),
    NO_PRODUCTS_BY_TARGET("no_products_by_target"),
    UNKNOWN_PURCHASE_TYPE("unknown_purchase_type"),
}
