/*
 * Lists the two kinds of action: registration and opening a product.
 */
package com.yandex.bank.core.common.domain.entities

enum class Action {

    REGISTRATION, OPEN_PRODUCT;

    companion object
}
