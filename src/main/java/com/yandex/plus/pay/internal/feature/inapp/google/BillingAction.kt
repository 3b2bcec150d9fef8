/*
 * Lists billing operations, each paired with a snake_case name, for example GET_PRODUCTS with
 * "get_products".
 */
package com.yandex.plus.pay.internal.feature.inapp.google

internal enum class BillingAction(val actionName: String) {
    START_PAYMENT("start_payment"),
    GET_PURCHASES("get_purchases"),
    GET_PRODUCTS("get_products"),
    PURCHASE_UPDATE("purchase_update"),
    ACKNOWLEDGE_PURCHASES("acknowledge_purchases"),
    CONSUME_PURCHASES("consume_purchases")
}
